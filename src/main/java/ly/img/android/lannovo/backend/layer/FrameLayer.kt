/*
 * Renders a frame image around the cropped photo and lets the user move, zoom and rotate the crop
 * beneath it. FrameDrawer paints the frame into a bitmap sized to the visible rect or to a render
 * region. That bitmap is stored in a GL texture, and onDrawLayer draws it with the settings'
 * opacity through a color matrix. Loading goes through reloadFrame: a non-empty source is built on
 * a background task, and an empty one clears the texture at once. Touch gestures rewrite the crop
 * rect and rotation in TransformSettings relative to the state saved at gesture start, while
 * onDrawUI shades everything outside the visible rect.
 */
package ly.img.android.lannovo.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import assets.FrameSource
import drawer.FrameDrawer
import geometry.PathBounds
import geometry.RectHolder
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.lannovo.backend.layer.base.Layer
import ly.img.android.lannovo.backend.layer.base.LayerBase.LayerProperty
import ly.img.android.lannovo.backend.model.state.FrameSettings
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.ColorMatrixUtils
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.TouchEvent
import programs.GlProgramFrameOpacity
import rendering.RenderRequest
import textures.GlImageTexture
import app.gif.GlTexture

open class FrameLayer(stateHandler: StateHandler, private var settings: FrameSettings) :
    Layer(stateHandler) {

    /**
     * True only between a gesture start and its up event; it picks the shade color and gates move
     * handling.
     */
    private var isTransforming = false
    private var startCenterX: Float = 0.0f
    private var startCenterY: Float = 0f
    private var startRotation: Float = 0.0f

    /**
     * Source the current texture was built from; onDrawLayer reads this field, so it changes only
     * when a reload runs.
     */
    private var frameSource: FrameSource = settings.frameSource

    private val transformSettings: TransformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }

    override fun isRelativeToCrop(): Boolean {
        return true
    }

    private val imageRect = RectF()
    /**
     * Crop rect captured at gesture start; every move rebuilds the crop from this copy.
     */
    private val permanentRect = PathBounds.permanent()

    @Synchronized
    private fun createFrame(frameSource: FrameSource, renderRequest: RenderRequest? = null) {
        val pool = RectHolder.pool

        val frameRect: RectHolder = pool.obtain()

        if (!frameSource.isEmpty()) {
            val frameDestination = if (renderRequest == null) {
                val visibleRect = showState.obtainVisibleRect()
                frameRect.bounds().set(visibleRect)
                frameRect.retain(visibleRect)
                visibleRect
            } else {
                val rect = transformSettings.cropRect()
                frameRect.bounds().set(rect)
                frameRect.retain(rect)
                rect
            }

            val tiledRect = renderRequest?.region() ?: frameDestination

            // Each side is capped at half the maximum texture size; for example, if that half were
            // 2048, a region 5000 wide gets a bitmap 2048 wide.
            val renderWidth = tiledRect.width().roundToInt().coerceAtMost(GlTexture.maxSize / 2)
            val renderHeight =
                tiledRect.height().roundToInt().coerceAtMost(GlTexture.maxSize / 2)
            val bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Shrinks drawing in region units to fit the capped bitmap, 2048 / 5000 ≈ 0.41 in that
            // example; the clamp to 1 keeps a bitmap that matched the region after rounding from
            // being enlarged.
            canvas.scale(
                (bitmap.width / tiledRect.width()).coerceAtMost(1f),
                (bitmap.height / tiledRect.height()).coerceAtMost(1f)
            )

            // Clears to fully transparent so that only frame pixels cover the image.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            val destinationRect = frameDestination.obtainRoundOut()
            // The rounded rect is released together with the other pooled rects
            val rectHolder: RectHolder = pool.obtain()
            rectHolder.hold(destinationRect)
            frameRect.bounds().set(rectHolder)
            frameRect.retain(rectHolder)
            FrameDrawer.draw(
                frameSource,
                canvas,
                destinationRect,
                tiledRect,
                settings.frameBlendMode
            )

            // Assigning the bitmap replaces the texture content that onDrawLayer samples.
            frameTexture.bitmap = bitmap
        }

        frameRect.recycle()
    }

    override fun onActivated() {
        super.onActivated()
        showState.setShowing(true)
    }

    override fun onDeactivated() {
        super.onDeactivated()
        showState.setShowing(true)
    }

    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        if (!isEnabled) return

        // Shading is semi-transparent while the user drags and opaque black otherwise.
        framePaint.color = if (isTransforming) activeColor else inactiveColor
        framePaint.style = Paint.Style.FILL
        val width = canvas.width.toFloat()
        val height = canvas.height.toFloat()
        // Fill the area around the visible rect
        val visibleRect = showState.obtainVisibleRect()
        // Four bands cover the canvas outside the rect: full width above and below, and left and
        // right strips only between its top and bottom, so no area is painted twice.
        canvas.drawRect(0f, 0f, width, visibleRect.top, framePaint)
        canvas.drawRect(0f, visibleRect.top, visibleRect.left, visibleRect.bottom, framePaint)
        canvas.drawRect(visibleRect.right, visibleRect.top, width, visibleRect.bottom, framePaint)

        canvas.drawRect(0f, visibleRect.bottom, width, height, framePaint)

        visibleRect.recycle()
    }

    override fun onMotionEvent(event: TouchEvent) {
        super.onMotionEvent(event)

        if (!isEnabled) return

        val cropRect = transformSettings.cropRect()

        // Order matters: up ends the gesture and hands the final crop to the show state, start
        // records the base, and any other event is applied only while a gesture is active.
        when {
            event.isUp -> {
                isTransforming = false
                showState.setCropRect(cropRect, false)
            }
            event.isStart -> {
                // The gesture start state is stored so every move is applied relative to it rather
                // than added onto the previous move; a finger put down or lifted restarts both it and the differences.
                startCenterX = cropRect.centerX()
                startCenterY = cropRect.centerY()
                startRotation = transformSettings.rotation
                permanentRect.set(cropRect)
                isTransforming = true
            }
            isTransforming -> {
                val diff = event.obtainTransformDifference()

                cropRect.set(permanentRect)
                // Dividing by the gesture scale zooms the crop; a pinch to 2x halves the crop
                // size, which enlarges the image inside it.
                cropRect.scale(1 / diff.scale)
                // The crop moves opposite to the finger, starting from the saved start center.
                cropRect.translate(
                    startCenterX - diff.xDiff,
                    startCenterY - diff.yDiff
                )

                transformSettings.cropRect = cropRect
                transformSettings.rotation = startRotation + diff.angleDiff

                diff.recycle()
                showState.setShowing(false)
            }
        }

        cropRect.recycle()
    }

    private val framePaint = Paint()

    private val frameRect by LayerProperty { GlRect() }
    private val frameTexture by LayerProperty { GlImageTexture.LINEAR() }
    private val frameDrawProgram by LayerProperty { GlProgramFrameOpacity() }


    /**
     * Reads the settings on the task's thread, then stores the source and builds the texture
     * before requesting a render.
     */
    private val frameLoadTask = object : ThreadUtils.Task("FrameLoad") {
        @Synchronized
        override fun run() {
            val frameSource = settings.frameSource
            this@FrameLayer.frameSource = frameSource
            createFrame(frameSource)
            render()
        }
    }

    @SuppressLint("WrongThread")
    @Synchronized
    protected fun reloadFrame() {
        val frameSource = settings.frameSource

        // Only a non-empty source needs painting off the caller's thread; an empty one is applied
        // at once with a blank bitmap.
        if (!frameSource.isEmpty()) {
            frameLoadTask.execute()
        } else {
            this@FrameLayer.frameSource = frameSource
            this.frameTexture.bitmap = BitmapConstants.NOTHING_BITMAP
            render()
        }
    }

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)

        // Before setup no reload is issued; glSetup performs the first one itself.
        if (isSetupDone()) {
            reloadFrame()
        }

        render()
    }

    override fun onDrawLayer(requested: RenderRequest) {
        val frameSource = frameSource

        if (!frameSource.isEmpty()) {
            val cropRect: PathBounds
            // A full-region draw reuses the texture built for the whole crop, while a tile
            // repaints the frame for just its region and draws over that region.
            if (requested.isFullRegion) {
                cropRect = transformSettings.cropRectOf(requested.zoom())
            } else {
                createFrame(frameSource, requested)
                cropRect = PathBounds.obtainCopyOf(requested.region())
            }
            val tiledRect = requested.region()

            frameDrawProgram.prepare(frameTexture.glTexture)
            frameRect.drawRect(cropRect, contextRect = tiledRect)

            frameRect.bind(frameDrawProgram)
            frameDrawProgram.setTexture(frameTexture)
            frameDrawProgram.setColorMatrix(
                ColorMatrixUtils.opacity(
                    settings.frameOpacity
                )
            )
            frameRect.begin()
            frameRect.end()

            // Both branches produce a rect that is recycled here after drawing.
            cropRect.recycle()
        }
    }

    /// ---- GL METHODS


    override fun glSetup(): Boolean {
        reloadFrame()
        return true
    }
    /// ---- Equals / hashcode


    override fun equals(other: Any?): Boolean {
        // Any two instances of the same runtime class are equal, and hashCode matches that, so a
        // hash set keeps at most one such layer per class.
        return other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    companion object {
        /**
         * -0x34000000 is 0xCC000000, black at alpha 204; -0x1000000 is 0xFF000000, opaque black.
         */
        private var activeColor = -0x34000000
        private var inactiveColor = -0x1000000
    }

}
