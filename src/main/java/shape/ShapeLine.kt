/*
 * Draws one frame row of a text design. It takes the full area width and the given height, then
 * strokes either a single centred rule (rect) or two rules for the double types, with the type
 * choosing which of the two is dashed. The rotation set at construction is applied about the row's
 * centre when the base Line draws it.
 */
package shape

import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import styles.Style
import textlayout.lines.Line

/** A frame row [width] x [lineHeight], rotated by [rotation] radians: one or two rules, plain or dashed. */
class ShapeLine(width: Float, private val lineHeight: Float, rotation: Float, private val type: ShapeType) : Line(width) {
    enum class ShapeType { rect, doubleRect, doubleRectFirstPunctuated, doubleRectSecondPunctuated }

    init {
        setRotation(rotation)
    }

    override fun measure() {
        width = areaWidth
        height = lineHeight
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) {
        // The rule thickness is a fifth of the row height. For example, height 20 gives 4-pixel
        // strokes, dashes and gaps of 8, and double rules centred at y 4 and 16.
        val rule = height / 5f
        val solid = Paint(paint).apply { this.style = Paint.Style.STROKE; strokeWidth = rule }
        val dashed = Paint(solid).apply { pathEffect = DashPathEffect(floatArrayOf(rule * 2, rule * 2), 0f) }
        val first = if (type == ShapeType.doubleRectFirstPunctuated) dashed else solid
        val second = if (type == ShapeType.doubleRectSecondPunctuated) dashed else solid
        if (type == ShapeType.rect) {
            canvas.drawLine(0f, height / 2f, width, height / 2f, solid)
        } else {
            canvas.drawLine(0f, rule, width, rule, first)
            canvas.drawLine(0f, height - rule, width, height - rule, second)
        }
    }
}
