package textlayout.lines

import android.graphics.Canvas
import android.graphics.Paint
import styles.Style

/** A row of bars [areaWidth] wide and [areaHeight] high: one long bar, or a long and a short one. */
class ShapedLine(areaWidth: Float, private val areaHeight: Float, private val shape: Shape) : Line(areaWidth) {
    enum class Shape { longLine, longAndShortLine }

    override fun measure() {
        width = areaWidth
        height = areaHeight
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) {
        val bar = Paint(paint).apply { this.style = Paint.Style.FILL }
        when (shape) {
            Shape.longLine -> canvas.drawRect(0f, height * 0.35f, width, height * 0.65f, bar)
            Shape.longAndShortLine -> {
                canvas.drawRect(0f, height * 0.2f, width, height * 0.4f, bar)
                canvas.drawRect(width * 0.3f, height * 0.6f, width * 0.7f, height * 0.8f, bar)
            }
        }
    }
}
