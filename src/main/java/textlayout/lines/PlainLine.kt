package textlayout.lines

import android.graphics.Canvas
import android.graphics.Paint
import styles.Style
import textlayout.attributes.TextAttributes
import textlayout.words.Words

/**
 * The words in one row, set in the font of [attributes] at the size that makes them
 * [textWidthRatio] of the area wide.
 */
open class PlainLine(
    val words: Words,
    areaWidth: Float,
    val attributes: TextAttributes,
    private val textWidthRatio: Float = 1f,
) : Line(areaWidth) {
    var textSize = 0f
        private set
    var textWidth = 0f
        protected set
    protected var textHeight = 0f
    private var baseline = 0f

    /** The width the text may take. */
    protected open fun textAreaWidth(): Float = areaWidth * textWidthRatio

    override fun measure() {
        val paint = textPaint(REFERENCE_SIZE)
        val referenceWidth = paint.measureText(words.text()).coerceAtLeast(1f)
        textSize = REFERENCE_SIZE * textAreaWidth() / referenceWidth
        paint.textSize = textSize
        textWidth = paint.measureText(words.text())
        // Glyph widths do not scale exactly with the size (hinting).
        for (i in 0 until 4) {
            if (textWidth <= textAreaWidth()) break
            textSize *= 0.998f * textAreaWidth() / textWidth
            paint.textSize = textSize
            textWidth = paint.measureText(words.text())
        }
        val metrics = paint.fontMetrics
        textHeight = metrics.descent - metrics.ascent
        baseline = -metrics.ascent
        width = areaWidth
        height = textHeight
    }

    protected fun textPaint(size: Float, from: Paint? = null): Paint =
        (if (from != null) Paint(from) else Paint(Paint.ANTI_ALIAS_FLAG)).also {
            it.typeface = attributes.getFont().typeface
            it.textSize = size
            it.textAlign = Paint.Align.LEFT
        }

    /** Left edge of the text within the row, by the alignment. */
    protected fun textLeft(): Float = when (attributes.textAlign) {
        Paint.Align.LEFT -> 0f
        Paint.Align.RIGHT -> width - textWidth
        else -> (width - textWidth) / 2f
    }

    /** Draws the text with its top at [top]. */
    protected fun drawText(canvas: Canvas, paint: Paint, style: Style?, top: Float) {
        val p = textPaint(textSize, paint)
        style?.applyTo(p)
        canvas.drawText(words.text(), textLeft(), top + baseline, p)
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) = drawText(canvas, paint, style, 0f)

    companion object {
        const val REFERENCE_SIZE = 100f
    }
}
