// Stand-in for the GL quad of a layer: keeps its shape (a rect placed by a matrix in region pixels) and, while the
// preview surface stand-in draws a frame, draws the program's texture Bitmap into that shape on the frame's Canvas.
package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import geometry.PathBounds
import ly.img.android.lannovo.backend.opengl.programs.GlProgramStickerDraw

open class GlLayerRect {
    private val shape = RectF()
    private val shapeMatrix = Matrix()
    private var program: GlProgramStickerDraw? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    fun setShape(rect: PathBounds, matrix: Matrix?, region: PathBounds) {
        shape.set(rect)
        if (matrix == null) shapeMatrix.reset() else shapeMatrix.set(matrix)
    }

    fun setTextureShape(rect: PathBounds, matrix: Matrix?, crop: PathBounds) {}

    fun enable(program: GlProgramStickerDraw) {
        this.program = program
    }

    fun draw() {
        val canvas = GlSurfaceCanvas.canvas ?: return
        val bitmap = program?.texture?.bitmap ?: return
        paint.alpha = ((program?.opacity ?: 1f) * 255).toInt().coerceIn(0, 255)
        canvas.save()
        canvas.concat(GlSurfaceCanvas.regionToView)
        canvas.concat(shapeMatrix)
        canvas.drawBitmap(bitmap, null, shape, paint)
        canvas.restore()
    }

    fun disable() {
        program = null
    }
}
