/*
 * Takes the image source from LoadState and decodes it into a full-size bitmap, which is kept in
 * sourceBitmap until the operation is released. A request without an area gets that bitmap as it
 * is. A request with an area gets a new bitmap for that area, drawn from the source. Either bitmap
 * is set on the texture and handed to the result.
 */
package ly.img.android.lannovo.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt
import ly.img.android.lannovo.backend.model.state.LoadState
import rendering.RenderResult
import rendering.OperationRequest
import textures.GlImageTexture

/**
 * First operation of the chain: gives the requested area of the loaded source image (in image pixels), scaled
 * down by the request's low-res factor.
 */
class RoxLoadOperation : RoxOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val texture: GlImageTexture by SetupInit { GlImageTexture() }
    private var sourceBitmap: Bitmap? = null

    override fun setup() {}

    override fun doOperation(request: OperationRequest, result: RenderResult) {
        val source = stateHandler[LoadState::class].getImageSource() ?: return
        // If there is no image source, or it yields no bitmap, the method returns without setting
        // any result.
        val full = sourceBitmap ?: source.getBitmap(-1, -1, false)?.also { sourceBitmap = it } ?: return
        val area = request.area
        val bitmap = if (area == null) {
            full
        } else {
            // For example, a 400x300 area at lowRes 2 gives a 200x150 tile. The lower bound of 1
            // keeps a tiny area from asking createBitmap for a zero size, which it rejects.
            val width = (area.width / request.lowRes).roundToInt().coerceAtLeast(1)
            val height = (area.height / request.lowRes).roundToInt().coerceAtLeast(1)
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { tile ->
                // Only the part of the area inside the image is drawn; the rest stays transparent.
                val inside = RectF(area)
                if (inside.intersect(0f, 0f, full.width.toFloat(), full.height.toFloat())) {
                    // These factors turn area units into tile pixels; in the example both are 0.5.
                    val scaleX = width / area.width
                    val scaleY = height / area.height
                    // The covered part is offset from the area's top-left, then scaled. For
                    // example, an area starting at x = -100 meets the image at 0, which lands at
                    // tile x 50 at scale 0.5.
                    val destination = RectF(
                        (inside.left - area.left) * scaleX, (inside.top - area.top) * scaleY,
                        (inside.right - area.left) * scaleX, (inside.bottom - area.top) * scaleY
                    )
                    val from = Rect()
                    // The source rectangle of drawBitmap takes whole pixels, so the intersection
                    // is rounded.
                    inside.round(from)
                    Canvas(tile).drawBitmap(full, from, destination, null)
                }
            }
        }
        texture.bitmap = bitmap
        result.setResult(texture, bitmap)
    }

    override fun onRelease() {
        super.onRelease()
        // Clearing the cache makes the next doOperation decode the source again.
        sourceBitmap = null
    }
}
