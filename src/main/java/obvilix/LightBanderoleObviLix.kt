/*
 * Adds a thin top rule and a two-part bottom rule around the text lines. It sends every banderole
 * request to a plain line, so the text itself is never masked. Lines are first built by
 * BanderoleObviLix, then the two decorations are measured and placed at either end.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import textlayout.attributes.TextAttributes
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.lines.ShapedLine
import textlayout.words.Words

open class LightBanderoleObviLix : BanderoleObviLix {

    constructor(parcel: Parcel) : super(parcel) { }
    constructor() : this(parcelOf(designId, fontNames))

    /**
     * Wraps the text with a long-line row on top and a long-and-short row below, 3.2% and 8% of
     * areaWidth tall; for 1000 these are 32 and 80.
     */
    override fun createLayoutLines(lines: ArrayList<Words>, areaWidth: Float): MutableList<Line> {
        // The super call builds the text lines through createLine, which this class's
        // createBanderole makes plain.
        val textLines = super.createLayoutLines(lines, areaWidth)
        val topDecoration = ShapedLine(
            areaWidth = areaWidth,
            areaHeight = 0.032f * areaWidth,
            shape = ShapedLine.Shape.longLine,
        )
        topDecoration.measure()
        val bottomDecoration = ShapedLine(
            areaWidth = areaWidth,
            areaHeight = 0.08f * areaWidth,
            shape = ShapedLine.Shape.longAndShortLine,
        )
        bottomDecoration.measure()
        // Index 0 puts the top rule before the first text line, and the bottom rule goes after the
        // last; with no text lines, only the two rules remain.
        textLines.add(0, topDecoration)
        textLines.add(bottomDecoration)
        return textLines
    }

    override fun createBanderole(
        words: Words,
        type: BanderoleMode,
        areaWidth: Float,
        attributes: TextAttributes
    ): Line {
        // Ignores type, so no MaskedLine appears and the inherited masked flag is never set.
        return PlainLine(words, areaWidth, attributes)
    }

    companion object {
        const val designId = "imgly_text_design_blocks_light"

        /**
         * A single font, so every line gets this one.
         */
        private val fontNames = listOf(
            "imgly_font_sue_ellen_francisco",
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<LightBanderoleObviLix> {
            override fun createFromParcel(parcel: Parcel) = LightBanderoleObviLix(parcel)
            override fun newArray(size: Int) = arrayOfNulls<LightBanderoleObviLix>(size)
        }
    }
}
