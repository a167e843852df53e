package textlayout.lines

import android.graphics.Paint
import textlayout.attributes.TextAttributes
import textlayout.words.Words

/** The words set to three quarters of the area, against its left or right [side]. */
class AlignedLine(words: Words, areaWidth: Float, attributes: TextAttributes, side: Side) : PlainLine(
    words,
    areaWidth,
    TextAttributes(attributes.getFont(), if (side == Side.left) Paint.Align.LEFT else Paint.Align.RIGHT),
    0.75f,
) {
    enum class Side { left, right }
}
