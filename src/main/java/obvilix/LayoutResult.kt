package obvilix

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import geometry.PathBounds
import styles.Style
import textlayout.lines.Line
import textlayout.words.Words

/**
 * A text laid out by a design: its [layoutLines] stacked from the top, [lineSpacing] x [width]
 * apart, inside [padding] (fractions of [width]).
 */
class LayoutResult(
    val text: String,
    val useLayoutLines: ArrayList<Words>,
    val padding: PathBounds,
    val lineSpacing: Float,
    val layoutLines: MutableList<Line>,
    val style: Style?,
    val width: Float,
) {
    /** The height of the whole design. */
    val height: Float
        get() = width * (padding.top + padding.bottom) +
            layoutLines.sumOf { it.height.toDouble() }.toFloat() +
            lineSpacing * width * (layoutLines.size - 1).coerceAtLeast(0)

    /**
     * Draws the design at 0, 0 in [color]; [inverted] swaps the colours: the area is filled with
     * [color] and the design is cut out of it.
     */
    fun draw(canvas: Canvas, color: Int, inverted: Boolean) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }
        val layer = canvas.saveLayer(0f, 0f, width, height, null)
        if (inverted) {
            canvas.drawRect(0f, 0f, width, height, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            paint.color = color or 0xFF000000.toInt()
        }
        var top = padding.top * width
        for (line in layoutLines) {
            canvas.save()
            canvas.translate(padding.left * width, top)
            line.draw(canvas, paint, style)
            canvas.restore()
            top += line.height + lineSpacing * width
        }
        canvas.restoreToCount(layer)
    }
}
