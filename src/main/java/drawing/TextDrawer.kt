package drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import geometry.PathBounds
import kotlin.math.roundToInt

/**
 * Lays a text out for drawing: one line per line break, each aligned by the paint's text alignment within the
 * widest line, at a font size in image pixels. The bounds are (0, 0, width of the widest line, lines x line height).
 * [threadSafe] gives a copy of the layout for a worker thread to read and draw.
 */
class TextDrawer {
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)
    private var text = ""
    private var fontSize = DEFAULT_FONT_SIZE
    private var highQuality = true
    private var lines = listOf("")
    private val bounds = RectF()
    private val lock = Any()

    fun getTextPaint(): Paint = paint

    /** Sets [text] and takes the settings of [newPaint] (typeface, alignment). */
    fun setTextWithPaint(text: String, highQuality: Boolean, newPaint: Paint) {
        if (newPaint !== paint) paint.set(newPaint)
        setText(text, highQuality)
    }

    fun setText(text: String, highQuality: Boolean) {
        this.text = text
        this.highQuality = highQuality
        rebuild()
    }

    fun getText(): String = text

    fun setHighQuality(highQuality: Boolean) {
        this.highQuality = highQuality
    }

    /** Lays the text out again (after a change of the paint). */
    fun rebuild() {
        synchronized(lock) {
            paint.textSize = fontSize.toFloat()
            paint.isLinearText = highQuality
            lines = text.split('\n')
            val width = lines.maxOf { paint.measureText(it) }
            val metrics = paint.fontMetrics
            bounds.set(0f, 0f, width, lines.size * (metrics.descent - metrics.ascent))
        }
    }

    fun getFontSize(): Float = fontSize.toFloat()

    fun setFontSize(size: Int) {
        fontSize = size.coerceAtLeast(1)
        rebuild()
    }

    /** Sets the font size at which the widest line is [width] wide, and returns it. */
    fun fitToWidth(width: Int): Float {
        val measurePaint = TextPaint(paint).apply { textSize = MEASURE_SIZE }
        val measured = text.split('\n').maxOf { measurePaint.measureText(it) }
        if (measured <= 0f) return fontSize.toFloat()
        val size = MEASURE_SIZE * width / measured
        setFontSize(size.roundToInt())
        return size
    }

    /** Sets [bounds] to the bounds of the laid-out text and returns it. */
    fun obtainBounds(bounds: PathBounds): PathBounds {
        synchronized(lock) { bounds.set(this.bounds) }
        return bounds
    }

    /** Access for worker threads: reads under the drawer's lock. */
    fun threadSafe(): ThreadSafe = ThreadSafe()

    inner class ThreadSafe {
        fun obtainBounds(bounds: PathBounds): PathBounds = this@TextDrawer.obtainBounds(bounds)

        /** A copy of the current layout, safe to draw while the drawer changes. */
        fun obtainSnapshot(): WorkerSafe = synchronized(lock) { WorkerSafe(lines, TextPaint(paint), RectF(bounds)) }
    }

    /** A copy of a layout: its paint, lines and bounds. */
    class WorkerSafe internal constructor(private val lines: List<String>, private val paint: TextPaint, private val bounds: RectF) {
        fun getPaint(): Paint = paint

        /** The bounds of the text with its margin of a fifth of the font size on every side (a new rect). */
        fun obtainRealRectWithBounds(): PathBounds =
            PathBounds.obtain(bounds.left, bounds.top, bounds.right, bounds.bottom).addMargin(paint.textSize / 5)

        /** Draws the lines onto [canvas]; with [outline] each glyph is widened by an outline of a fifth of the font size. */
        fun draw(canvas: Canvas, outline: Boolean) {
            val style = paint.style
            val strokeWidth = paint.strokeWidth
            if (outline) {
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.strokeWidth = paint.textSize / 5
            }
            val metrics = paint.fontMetrics
            val lineHeight = metrics.descent - metrics.ascent
            val x = when (paint.textAlign) {
                Paint.Align.CENTER -> bounds.centerX()
                Paint.Align.RIGHT -> bounds.right
                else -> bounds.left
            }
            for ((index, line) in lines.withIndex()) {
                canvas.drawText(line, x, bounds.top + index * lineHeight - metrics.ascent, paint)
            }
            if (outline) {
                paint.style = style
                paint.strokeWidth = strokeWidth
            }
        }
    }

    companion object {
        private const val DEFAULT_FONT_SIZE = 100
        private const val MEASURE_SIZE = 1000f

        /** True if [text] holds characters drawn as pictures (emoji), which get an outline when strokes are on. */
        @JvmStatic
        fun needsStroke(text: String): Boolean = text.codePoints().anyMatch {
            Character.getType(it) == Character.OTHER_SYMBOL.toInt() || Character.isSupplementaryCodePoint(it)
        }
    }
}
