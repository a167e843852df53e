/*
 * Draws each line of a text design several times in one offscreen layer, once per stroke from
 * fontsFor, each pass shifted and faded. Subclasses steer the look only through align, fontsFor
 * and usesMask. createLine sets the alignment, then builds the line. With usesMask, a last pass
 * keeps only pixels inside an unshifted drawing of the text.
 */
package obvilix

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Parcel
import styles.Style
import textlayout.attributes.TextAttributes
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words

/**
 * A design whose lines are painted in several [Stroke]s ([fontsFor]), aligned by [align]. With
 * [usesMask] the strokes show only inside the letters.
 */
abstract class ObviLixBase(parcel: Parcel) : TextLayout(parcel) {
    open val usesMask: Boolean
        get() = false

    /**
     * Called once per line; list order is drawing order, so later strokes paint over earlier ones.
     */
    abstract fun fontsFor(words: Words): List<Stroke>

    open val align: Paint.Align
        get() = Paint.Align.CENTER

    override fun createLine(words: Words, lineIndex: Int, areaWidth: Float, attributes: TextAttributes): Line {
        // This writes into the attributes passed in, so the alignment stays on them after this
        // call.
        attributes.textAlign = align
        return StrokedLine(words, areaWidth, attributes, fontsFor(words), usesMask)
    }

    private class StrokedLine(
        words: Words,
        areaWidth: Float,
        attributes: TextAttributes,
        val strokes: List<Stroke>,
        val usesMask: Boolean,
    ) : PlainLine(words, areaWidth, attributes, 0.9f) {
        override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) {
            val layer = canvas.saveLayer(0f, 0f, width, height, null)
            for (stroke in strokes) {
                // Alpha scales with the incoming paint, with integer division: stroke alpha 150
                // and paint alpha 128 give 150 * 128 / 255 = 75.
                val p = Paint(paint).also { it.alpha = stroke.alpha * paint.alpha / 255 }
                canvas.save()
                // Offsets are fractions of the text size: Stroke.first() at text size 100 moves
                // the pass by -3, -2 pixels.
                canvas.translate(stroke.dx * textSize, stroke.dy * textSize)
                drawText(canvas, p, style, 0f)
                canvas.restore()
            }
            if (usesMask) {
                // DST_IN keeps the layer's pixels only where this unshifted text covers them. The
                // own layer keeps this cut to the line's strokes.
                drawText(canvas, Paint(paint).also { it.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }, style, 0f)
            }
            canvas.restoreToCount(layer)
        }
    }
}
