/*
 * Draws an overlay image over the rendered image using the settings' rect and opacity, and passes
 * the canvas texture to the blend program. Each draw fits the overlay's aspect to the crop rect at
 * the request's zoom and uploads a bitmap into the overlay texture when needed. It then draws
 * inside a scissor limited to the crop and the requested region. A full-region upload is kept
 * until glSetup resets it or the source changes, while each tile loads a bitmap for its own
 * region. The layer draws no UI and ignores touch.
 */
package ly.img.android.lannovo.backend.layer

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Rect
import assets.OverlaySource
import geometry.PathBounds
import geometry.RectHolder
import glprograms.GlProgramLayerDraw
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.lannovo.backend.layer.base.ImageLayer
import ly.img.android.lannovo.backend.layer.base.LayerBase.LayerProperty
import ly.img.android.lannovo.backend.model.state.OverlaySettings
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.TouchEvent
import rendering.RenderRequest
import textures.GlImageTexture
import app.gif.GlTexture

@SuppressLint("ViewConstructor")
open class OverlayLayer(
    stateHandler: StateHandler,
    private val settings: OverlaySettings
) : ImageLayer(stateHandler) {

    private val transformSettings: TransformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }
    private val scissor by LayerProperty { GlClearScissor() }
    private val layerRect by LayerProperty { GlLayerRect() }
    private val overlayTexture by LayerProperty { GlImageTexture.LINEAR() }
    private val programLayerDraw by LayerProperty { GlProgramLayerDraw() }
    /**
     * True only after a full-region upload; glSetup and any tile load reset it.
     */
    private var overlayLoaded: Boolean = false
    /**
     * Source of the last upload, compared against the settings to detect a new overlay.
     */
    private var loadedSource: OverlaySource = OverlaySource.NONE

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Reports an overlay whenever a source other than NONE is set.
     */
    override fun hasOverlay(): Boolean {
        return OverlaySource.NONE != settings.overlaySource
    }

    init {
        // The layer never draws on the UI canvas.
        willDrawUi = false
    }

    override fun glSetup(): Boolean {
        super.glSetup()
        // Forces the next full-region draw to upload the bitmap again.
        overlayLoaded = false
        return true
    }

    override fun onDrawLayer(requested: RenderRequest, forCanvas: GlTexture) {
        val pool = RectHolder.pool
        // Obtained even when there is no overlay, and recycled at the end in either case.
        val windowCanvasSizeRect: RectHolder = pool.obtain()

        val overlaySource = settings.overlaySource
        if (OverlaySource.NONE != overlaySource) {
            val cropRect = transformSettings.cropRectOf(requested.zoom())

            windowCanvasSizeRect.bounds().set(cropRect)
            windowCanvasSizeRect.retain(cropRect)
            val imageSize = overlaySource.imageSource.size

            // The result is anchored at the crop's top-left corner; see the worked example in
            // fitRectToAspect.
            var destRect = fitRectToAspect(cropRect, imageSize.width, imageSize.height)

            windowCanvasSizeRect.bounds().set(destRect)
            windowCanvasSizeRect.retain(destRect)

            val cropRegion = requested.region()
            // A tile needs its own bitmap on every request. A full-region draw uploads once and
            // reuses the texture until the next glSetup, a tile or another overlay source.
            if (!requested.isFullRegion) {
                // Tiled rendering: the loaded bitmap covers exactly the requested region
                loadOverlayBitmap(requested, destRect)
                // From here on the tile is drawn over exactly its region.
                destRect = cropRegion
            } else if (!overlayLoaded || loadedSource != overlaySource) {
                loadOverlayBitmap(requested, destRect)
            }

            // Limits drawing to the crop within the requested region.
            scissor.setRect(cropRect, cropRegion)
            scissor.begin()

            layerRect.draw(destRect, contextRect = cropRegion)
            layerRect.drawClip(destRect, contextRect = cropRegion)
            layerRect.bind(programLayerDraw)
            programLayerDraw.setTexture(overlayTexture)
            programLayerDraw.setRect(settings.overlayRect)
            programLayerDraw.setOpacity(settings.opacity)
            programLayerDraw.setCanvasTexture(forCanvas)
            layerRect.beginDraw()
            layerRect.endDraw()

            scissor.end()
            scissor.end()
        }
        windowCanvasSizeRect.recycle()
    }

    private fun loadOverlayBitmap(renderRequest: RenderRequest, cropRect: PathBounds) {
        val overlaySource = settings.overlaySource
        if (overlaySource == OverlaySource.NONE) {
            return
        }
        val imageSource = overlaySource.imageSource
        // Full-region loads ask for the request's size and show an error bitmap if none comes
        // back; a tile asks for its part of the passed rect and falls back to an empty bitmap.
        val bitmap = if (renderRequest.isFullRegion) {
            imageSource.getBitmap(renderRequest.width, renderRequest.height, false)
                ?: BitmapConstants.errorBitmap()
        } else {
            imageSource.getBitmap(cropRect, renderRequest.region())
                ?: BitmapConstants.NOTHING_BITMAP
        }

        overlayTexture.uploadBitmap(bitmap)
        // A tile's bitmap is not the full overlay, so the next full-region draw loads it again.
        overlayLoaded = renderRequest.isFullRegion
        loadedSource = overlaySource
        render()
    }


    override fun doRespondOnClick(event: TouchEvent): Boolean {
        return false
    }

    override fun onDrawUI(canvas: Canvas) {
        // The overlay draws no UI
    }

    override fun onMotionEvent(event: TouchEvent) {
        // The overlay ignores touch input
    }

    override fun setImageRect(rect: Rect) {
        // The overlay does not depend on the image rect
    }

    companion object {
        /**
         * This fit the given image size into the given [contextRect] by keeping the image aspect ratio
         */
        fun fitRectToAspect(contextRect: PathBounds, w: Int, h: Int): PathBounds {
            val destRect =
                PathBounds.obtainEmpty()
            // The height is converted to float so the aspect is not an integer quotient.
            val aspect = w / h.toFloat()
            val contextAspect = contextRect.aspectRatio()

            val scale: Float
            // Example: a 200x100 context (aspect 2) and a 100x100 image (aspect 1). The image
            // aspect is lower, so scale = 100 / 200 = 0.5 and the result is 200x200 from the
            // context's top-left, matching the context width. A relatively wider image is scaled
            // by height instead.
            if (aspect < contextAspect) {
                scale = w / contextRect.width()
            } else {
                scale = h / contextRect.height()
            }

            destRect.apply {
                top = contextRect.top
                left = contextRect.left
                right = contextRect.left + w / scale
                bottom = contextRect.top + h / scale
            }

            return destRect
        }
    }
}
