package ly.img.android.lannovo.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import geometry.PathBounds
import kotlin.math.hypot
import ly.img.android.lannovo.backend.layer.base.LayerBase
import ly.img.android.lannovo.backend.layer.base.LayerI
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.views.abstracts.AbstractSurfaceView
import ly.img.android.lannovo.utils.TouchEvent
import rendering.RenderRequest
import state.StateListener

/**
 * The editor's preview: shows the image fitted into the view with the layers of [LayerListSettings] on it, lets
 * each layer draw its UI over the image, and hands the touches to the layers. The layers that are activated (the
 * selected one) take each gesture; a tap on another layer selects it, a tap beside every layer deselects.
 */
open class ImageGlSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AbstractSurfaceView(context, attrs), StateListener {

    private val stateHandler: StateHandler? = if (isInEditMode) null else try {
        StateHandler.fromContext(context)
    } catch (e: StateHandler.StateHandlerNotFoundException) {
        null
    }

    /** The image as the renderer shows it (the loaded source). */
    var previewBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    private val attachedLayers = LinkedHashSet<LayerI>()
    private val imageRect = Rect()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val previewRequest = RenderRequest().apply { setPreview(true) }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var tapCandidate = false
    private var tapX = 0f
    private var tapY = 0f
    private var tapTouch: TouchEvent? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val stateHandler = stateHandler ?: return
        val loadState = stateHandler[LoadState::class]
        if (loadState.isLoading) loadState.loadSource()
        if (previewBitmap == null) previewBitmap = loadState.getImageSource()?.getBitmap(-1, -1, false)
        showState.addPreviewView(this)
        stateHandler[LayerListSettings::class].addCallback(this)
        syncLayers()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val stateHandler = stateHandler ?: return
        showState.removePreviewView(this)
        stateHandler[LayerListSettings::class].removeCallback(this)
        for (layer in attachedLayers) layer.onDetachedFromUI(stateHandler)
        attachedLayers.clear()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (stateHandler == null) return
        showState.setViewport(0, 0, w, h)
        for (layer in attachedLayers) placeLayer(layer)
    }

    /** Layers were added, removed, reordered or selected. */
    override fun onStateChangeEvent(event: String) {
        syncLayers()
        postInvalidate()
    }

    /** The GL renderer would render the export here; the preview leaves the export to the headless renderer. */
    open fun requestExport() {}

    /** The layers in drawing order. */
    private fun currentLayers(): List<LayerI> =
        stateHandler?.get(LayerListSettings::class)?.getLayerSettingsList()?.mapNotNull { it.layer } ?: emptyList()

    /** Attaches the layers new in the list (with the image rect and the image's place in the view) and detaches the removed ones. */
    private fun syncLayers() {
        val stateHandler = stateHandler ?: return
        val layers = currentLayers()
        val removed = attachedLayers.filter { it !in layers }
        for (layer in removed) {
            attachedLayers.remove(layer)
            layer.onDetachedFromUI(stateHandler)
        }
        for (layer in layers) {
            if (attachedLayers.add(layer)) {
                layer.onAttachedToUI(stateHandler)
                placeLayer(layer)
            }
        }
    }

    private fun placeLayer(layer: LayerI) {
        val size = stateHandler?.get(LoadState::class)?.imageSize ?: return
        if (width <= 0 || height <= 0 || size.width <= 0 || size.height <= 0) return
        imageRect.set(0, 0, size.width, size.height)
        layer.onWorldTransformationChanged(showState)
        if (layer is LayerBase) layer.dispatchImageRect(imageRect) else layer.setImageRect(imageRect)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stateHandler = stateHandler ?: return
        val transformation = showState.obtainImageTransformation()
        val bitmap = previewBitmap
        val size = stateHandler[LoadState::class].imageSize
        if (bitmap != null && size.width > 0) {
            val bitmapToView = Matrix().apply {
                setScale(size.width / bitmap.width.toFloat(), size.height / bitmap.height.toFloat())
                postConcat(transformation)
            }
            canvas.drawBitmap(bitmap, bitmapToView, bitmapPaint)
        }
        val layers = currentLayers()
        // The layers render at image resolution; the surface shows that region through the image transformation.
        val region = showState.getVisibleRect(PathBounds.obtain())
        previewRequest.setArea(region)
        region.recycle()
        for (layer in layers) {
            if (layer is LayerBase && !layer.runGlSetup()) continue
            layer.onDrawLayer(previewRequest)
        }
        if (willDrawUi) {
            for (layer in layers) if (layer.getWillDrawUi()) layer.onDrawUI(canvas)
        }
        transformation.recycle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val stateHandler = stateHandler ?: return false
        syncLayers()
        val transformation = showState.obtainImageTransformation()
        val touch = TouchEvent.obtain(event, transformation)
        transformation.recycle()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tapCandidate = true
                tapX = event.x
                tapY = event.y
                tapTouch = touch
            }
            MotionEvent.ACTION_MOVE -> if (hypot(event.x - tapX, event.y - tapY) > touchSlop) tapCandidate = false
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> tapCandidate = false
        }
        for (layer in currentLayers()) {
            if (layer is LayerBase && layer.isEnabled) layer.onMotionEvent(touch)
        }
        if (event.actionMasked == MotionEvent.ACTION_UP && tapCandidate) {
            tapTouch?.let { onTap(stateHandler[LayerListSettings::class], it) }
        }
        postInvalidate()
        return true
    }

    /** Selects the topmost layer under the tap, or none if the tap is beside every layer. */
    private fun onTap(layerList: LayerListSettings, touch: TouchEvent) {
        val hit = layerList.getLayerSettingsList().asReversed().firstOrNull { it.layer?.doRespondOnClick(touch) == true }
        layerList.setSelected(hit)
    }
}
