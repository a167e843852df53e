package textlayout.lines

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import ly.img.android.lannovo.backend.decoder.ImageSource
import styles.Style
import textlayout.attributes.TextAttributes
import textlayout.words.Words

/**
 * A banderole: the mask image [maskSource] in the layer colour with the words on it. [maskMatrix]
 * holds the insets of the text within the mask (left, top, right, bottom, in pixels). The words are
 * drawn in [textColor], or cut out of the mask when it is null; [maskAlpha] is the mask's opacity
 * (-1: that of the paint).
 */
class MaskedLine(
    words: Words,
    areaWidth: Float,
    attributes: TextAttributes,
    val maskSource: ImageSource,
    val maskMatrix: RectF,
    val textColor: Int?,
    val maskAlpha: Int,
) : PlainLine(words, areaWidth, attributes) {

    override fun textAreaWidth() = areaWidth - maskMatrix.left - maskMatrix.right

    override fun measure() {
        super.measure()
        height = textHeight + maskMatrix.top + maskMatrix.bottom
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) {
        val layer = canvas.saveLayer(0f, 0f, width, height, null)
        val maskPaint = Paint(paint).also { if (maskAlpha >= 0) it.alpha = maskAlpha }
        drawImage(canvas, maskSource, RectF(0f, 0f, width, height), maskPaint, true)
        val textPaint = Paint(paint)
        if (textColor != null) {
            textPaint.color = textColor
        } else {
            textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        drawText(canvas, textPaint, style, maskMatrix.top)
        canvas.restoreToCount(layer)
    }
}
