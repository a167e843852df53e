/*
 * Turns every banderole request into a plain line, so none of its lines is ever masked and the
 * masked flag stays false. Each layout draws one font from the placeholder picker, and
 * getPlaceholderFor returns that font for every line. createLayout must store the font before
 * calling super, because super builds the lines and asks for placeholders along the way.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import font.Font
import textlayout.attributes.TextAttributes
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words

open class CondensedBanderoleObviLix : BanderoleObviLix {

    constructor(parcel: Parcel) : super(parcel) { }
    constructor() : this(parcelOf(designId, fontNames))

    /**
     * Every line in one layout gets the same font; before the first createLayout this is
     * SYSTEM_FONT.
     */
    override fun getPlaceholderFor(index: Int, words: Words): Font = layoutFont

    override fun createBanderole(
        words: Words,
        type: BanderoleMode,
        areaWidth: Float,
        attributes: TextAttributes,
    ): Line {
        // Ignores type, so masked picks made by createLine still give a PlainLine.
        return PlainLine(words, areaWidth, attributes)
    }

    override fun createLayout(text: String, areaWidth: Float): LayoutResult {
        // Must come before super.createLayout, which asks getPlaceholderFor for each line's font.
        layoutFont = placeholder.pick()
        return super.createLayout(text, areaWidth)
    }

    /**
     * Holds the font chosen for the current layout only.
     */
    private var layoutFont  = Font.SYSTEM_FONT

    companion object {
        const val designId = "imgly_text_design_blocks_condensed"

        private val fontNames = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black",
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<CondensedBanderoleObviLix> {
            override fun createFromParcel(parcel: Parcel) = CondensedBanderoleObviLix(parcel)
            override fun newArray(size: Int) = arrayOfNulls<CondensedBanderoleObviLix>(size)
        }
    }
}
