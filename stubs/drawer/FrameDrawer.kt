// Stand-in for the renderer's frame drawing: draws the frame image stretched over the destination (no nine-patch
// layout, no blending) on the given Canvas, in the pixels of the drawn region.
package drawer

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import assets.FrameSource
import blending.BlendMode

object FrameDrawer {
    @JvmStatic
    fun draw(source: FrameSource, canvas: Canvas, destination: Rect, region: RectF, blendMode: BlendMode) {
        val bitmap = source.imageSource?.getBitmap() ?: return
        canvas.save()
        canvas.translate(-region.left, -region.top)
        canvas.drawBitmap(bitmap, null, destination, null)
        canvas.restore()
    }
}
