package textlayout.attributes

import android.graphics.Paint
import font.Font

/**
 * How the words of one line are set: the font and the alignment within the line.
 */
class TextAttributes(
    var textFont: Font,
    var textAlign: Paint.Align = Paint.Align.CENTER,
) {
    fun getFont(): Font = textFont

    fun setFont(font: Font) {
        textFont = font
    }

    @get:JvmName("font")
    val font: Font
        get() = textFont
}
