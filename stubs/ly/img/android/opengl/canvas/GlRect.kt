// Stand-in for the GL quad of the frame: keeps its rect and, while the preview surface stand-in draws a frame, draws the
// program's texture Bitmap into it with the program's colour matrix on the frame's Canvas.
package ly.img.android.opengl.canvas

import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.RectF
import programs.GlProgramFrameOpacity

class GlRect {
    private val shape = RectF()
    private var program: GlProgramFrameOpacity? = null

    fun drawRect(rect: RectF, contextRect: RectF) {
        shape.set(rect)
    }

    fun bind(program: GlProgramFrameOpacity) {
        this.program = program
    }

    fun begin() {
        val canvas = GlSurfaceCanvas.canvas ?: return
        val bitmap = program?.texture?.bitmap ?: return
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { program?.colorMatrix?.let { colorFilter = ColorMatrixColorFilter(it) } }
        canvas.save()
        canvas.concat(GlSurfaceCanvas.regionToView)
        canvas.drawBitmap(bitmap, null, shape, paint)
        canvas.restore()
    }

    fun end() {
        program = null
    }
}
