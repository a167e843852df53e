/*
 * Draws a grey track inset 16 dp on each side, with an accent fill from the neutral point to the
 * value, a thumb and a label, all at 65% of the height. Touch down only tells the listener that
 * tracking started. Each move and the lift map x back to a value, which is stored clamped and
 * reported. Changing min, max, the neutral point or the value redraws.
 */
package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A horizontal slider of a value between [min] and [max]: the track is filled from [neutralStartPoint]
 * to the value, a drag moves the value (caught by [snapValue] when near it) and reports it to the listener.
 */
open class SeekSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface SeekListener {
        fun onProgressChanged(seekSlider: SeekSlider, value: Float)
        fun onStartTrackingTouch(seekSlider: SeekSlider, value: Float)
    }

    var onSeekBarChangeListener: SeekListener? = null
    /** Formats the value shown above the thumb; without one the value is shown as a number. */
    var valueLabelFormatter: ((Float) -> String)? = null
    var min = 0f
        set(value) { field = value; invalidate() }
    var max = 1f
        set(value) { field = value; invalidate() }
    var snapValue: Float? = null
    var neutralStartPoint = 0f
        set(value) { field = value; invalidate() }
    /**
     * The setter clamps to the current min and max, so set the range before the value; a later
     * range change does not re-clamp it.
     */
    var value = 0f
        set(value) { field = value.coerceIn(min, max); invalidate() }

    private val density = resources.displayMetrics.density
    private val padding = 16 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 12 * density }

    /**
     * Example: a width of 332 px at density 1 leaves 300 px; with a range of 0..1, the value 0.5
     * lands at 16 + 150 = 166.
     */
    private fun xOf(v: Float) = padding + (v - min) / (max - min) * (width - 2 * padding)

    private fun valueAt(x: Float): Float {
        val v = (min + (x - padding) / (width - 2 * padding) * (max - min)).coerceIn(min, max)
        val snap = snapValue
        // Snaps within 2% of the range: with a range of 0..1 and a snap of 0.5, any value strictly
        // between 0.48 and 0.52 becomes 0.5.
        return if (snap != null && abs(v - snap) < (max - min) * 0.02f) snap else v
    }

    override fun onDraw(canvas: Canvas) {
        val y = height * 0.65f
        paint.strokeWidth = 2 * density
        paint.color = Color.GRAY
        canvas.drawLine(padding, y, width - padding, y, paint)
        paint.color = ACCENT
        // The neutral point is clamped so the fill stays on the track even when that point lies
        // outside the range.
        canvas.drawLine(xOf(neutralStartPoint.coerceIn(min, max)), y, xOf(value), y, paint)
        canvas.drawCircle(xOf(value), y, 8 * density, paint)
        paint.color = Color.WHITE
        canvas.drawText(valueLabelFormatter?.invoke(value) ?: "%.2f".format(value), xOf(value), y - 14 * density, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> onSeekBarChangeListener?.onStartTrackingTouch(this, value)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                value = valueAt(event.x)
                onSeekBarChangeListener?.onProgressChanged(this, value)
            }
        }
        // Every event is consumed, so the moves and lift of a gesture keep arriving here.
        return true
    }

    private companion object {
        val ACCENT = Color.rgb(0x40, 0xA9, 0xFF)
    }
}
