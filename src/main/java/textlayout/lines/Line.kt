package textlayout.lines

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import ly.img.android.lannovo.backend.decoder.ImageSource
import styles.Style

/**
 * One row of a text design, [areaWidth] wide. [measure] works out its [width] and [height]; [draw]
 * paints it with its top left corner at 0, 0, rotated by [getRotation] radians about its centre.
 */
abstract class Line(val areaWidth: Float) {
    var width = 0f
        protected set
    var height = 0f
        protected set
    private var rotation = 0f

    fun setRotation(radians: Float) {
        rotation = radians
    }

    fun getRotation(): Float = rotation

    abstract fun measure()

    fun draw(canvas: Canvas, paint: Paint, style: Style?) {
        canvas.save()
        canvas.rotate(Math.toDegrees(rotation.toDouble()).toFloat(), width / 2f, height / 2f)
        drawContent(canvas, paint, style)
        canvas.restore()
    }

    protected abstract fun drawContent(canvas: Canvas, paint: Paint, style: Style?)

    companion object {
        /** Draws [source] into [dst], tinted with the colour of [paint] where [tint], else as it is. */
        @JvmStatic
        fun drawImage(canvas: Canvas, source: ImageSource, dst: RectF, paint: Paint, tint: Boolean) {
            val bitmap: Bitmap = source.getBitmap(dst.width().toInt(), dst.height().toInt(), false) ?: return
            val imagePaint = Paint(paint).apply {
                style = Paint.Style.FILL
                isFilterBitmap = true
                colorFilter = if (tint) PorterDuffColorFilter(paint.color, PorterDuff.Mode.SRC_IN) else null
            }
            canvas.drawBitmap(bitmap, null, dst, imagePaint)
        }
    }
}
