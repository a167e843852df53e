package ly.img.android.lannovo.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import geometry.PathBounds
import ly.img.android.lannovo.backend.layer.base.Layer
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.lannovo.utils.TouchEvent
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import obvilix.LayoutResult
import obvilix.ObviLixDefaults
import rendering.RenderRequest
import snapping.SpriteRenderer
import snapping.SpriteSnapping

/**
 * The layer of a text design: the layer's text laid out by its design with its seed, drawn in its colour (or
 * inverted), centred at its position on the image, turned by its rotation and [ObviLixLayerSettings.getClampedSize]
 * of the image's shorter side wide. While selected, a drag moves it and two fingers scale and turn it, snapping by
 * the [SpriteSnapping] settings of its companion.
 */
class ObviLixLayer(stateHandler: StateHandler, private val settings: ObviLixLayerSettings) : Layer(stateHandler) {
    private val texture = GlCanvasTexture()
    private val program = GlProgramStickerDraw()
    private val layerRect = GlLayerRect()
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }
    private var result: LayoutResult? = null
    private var drawnKey: List<Any>? = null
    private var startX = 0.0
    private var startY = 0.0
    private var startSize = 0.0
    private var startRotation = 0f
    private val snapper = SpriteRenderer(0f, 0f, 0f, 0f, 0f, false, false, SORTED_ROTATION_SNAP_POINTS, stateHandler, Companion)

    init {
        ObviLixDefaults.addTo(stateHandler[AssetConfig::class])
    }

    override fun isRelativeToCrop() = false

    override fun setImageRect(rect: Rect) = render()

    /** The layout of the current text, design and seed, at [LAYOUT_WIDTH]; the texture is drawn again when they change. */
    private fun layout(): LayoutResult {
        val design = settings.requireStickerConfig
        val key = listOf(settings.text, settings.seed, design.getIdentifier(), settings.color, settings.isInverted)
        val current = result
        if (current != null && key == drawnKey) return current
        design.setStateHandler(stateHandler)
        design.notifyListeners(settings.seed)
        val layout = design.createLayout(settings.text, LAYOUT_WIDTH)
        texture.setSize(LAYOUT_WIDTH.toInt(), layout.height.toInt().coerceAtLeast(1))
        texture.lockCanvas()?.let {
            it.drawColor(0, PorterDuff.Mode.CLEAR)
            layout.draw(it, settings.color, settings.isInverted)
            texture.unlockCanvas()
        }
        result = layout
        drawnKey = key
        return layout
    }

    /** The design's rect about its centre, in image pixels. */
    private fun bounds(layout: LayoutResult): PathBounds {
        val width = (settings.getClampedSize() * minOf(imageRect.width(), imageRect.height())).toFloat()
        val height = width * layout.height / layout.width
        return PathBounds.obtain(-width / 2, -height / 2, width / 2, height / 2)
    }

    /** Design rect to image pixels: turned by the rotation, moved to the position. */
    private fun spriteMatrix() = Matrix().apply {
        postRotate(settings.rotation)
        postTranslate((settings.normalizedX * imageRect.width()).toFloat(), (settings.normalizedY * imageRect.height()).toFloat())
    }

    override fun onDrawLayer(requested: RenderRequest) {
        if (imageRect.isEmpty) return
        val rect = bounds(layout())
        val matrix = spriteMatrix().apply { postConcat(requested.getTransformation()) }
        layerRect.setShape(rect, matrix, requested.getRegion())
        program.setTexture(texture)
        program.setOpacity(settings.opacity)
        layerRect.enable(program)
        layerRect.draw()
        layerRect.disable()
        rect.recycle()
    }

    override fun onDrawUI(canvas: Canvas) {
        if (!settings.isInEditMode() || imageRect.isEmpty) return
        val rect = bounds(layout())
        canvas.save()
        canvas.concat(showState.obtainImageTransformation().also { it.preConcat(spriteMatrix()) })
        framePaint.strokeWidth = 0f
        canvas.drawRect(rect, framePaint)
        canvas.restore()
        rect.recycle()
    }

    override fun doRespondOnClick(event: TouchEvent): Boolean {
        if (imageRect.isEmpty) return false
        val rect = bounds(layout())
        return event.isInside(0, rect, spriteMatrix()).also { rect.recycle() }
    }

    override fun onMotionEvent(event: TouchEvent) {
        if (!settings.isInEditMode() || imageRect.isEmpty) return
        if (event.isStart) {
            startX = settings.normalizedX
            startY = settings.normalizedY
            startSize = settings.getClampedSize()
            startRotation = settings.rotation
        }
        val diff = event.obtainTransformDifference()
        settings.configure(
            startX + diff.xDiff / imageRect.width(),
            startY + diff.yDiff / imageRect.height(),
            startRotation + diff.angleDiff,
            startSize * diff.scale,
        )
        val rect = bounds(layout())
        val (turned, x, y) = snapper.snapInImage((settings.normalizedX * imageRect.width()).toFloat(),
            (settings.normalizedY * imageRect.height()).toFloat(), rect.width(), rect.height(), settings.rotation,
            event.pointerCount > 1, showState.obtainVisibleRect(), showState.obtainImageTransformation())
        rect.recycle()
        settings.configure(x / imageRect.width().toDouble(), y / imageRect.height().toDouble(), turned, settings.getClampedSize())
        render()
    }

    companion object : SpriteSnapping() {
        /** The angles (degrees, sorted) a turn of a text design snaps to. */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /** The width the designs are laid out and drawn at; the drawing is scaled to the layer's size. */
        const val LAYOUT_WIDTH = 1000f
    }
}
