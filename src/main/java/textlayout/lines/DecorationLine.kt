/*
 * Sets the words at 0.8 of the area width, with a tinted ornament above and below, each a third of
 * the text height.
 */
package textlayout.lines

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.lannovo.backend.decoder.ImageSource
import styles.Style
import textlayout.attributes.TextAttributes
import textlayout.words.Words

/** The words with a small ornament above ([top]) and below ([bottom]), each a third of the text height. */
class DecorationLine(
    words: Words,
    areaWidth: Float,
    attributes: TextAttributes,
    val bottom: ImageSource,
    val top: ImageSource,
) : PlainLine(words, areaWidth, attributes, 0.8f) {
    private var ornament = 0f

    override fun measure() {
        super.measure()
        ornament = textHeight / 3f
        // For example, text height 30 gives ornaments 10 high and a row 50 high, with the text
        // drawn from 10 to 40.
        height = textHeight + 2 * ornament
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) {
        // The ornaments span the middle 40% of the row, inset 30% from each side.
        val left = width * 0.3f
        drawImage(canvas, top, RectF(left, 0f, width - left, ornament), paint, true)
        drawText(canvas, paint, style, ornament)
        drawImage(canvas, bottom, RectF(left, height - ornament, width - left, height), paint, true)
    }
}
