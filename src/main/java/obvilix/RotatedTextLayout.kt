/*
 * Builds an uppercase text design whose text lines are plain lines rotated by -0.1, framed by two
 * rectangle-shaped decoration lines, one before the first text line and one after the last. The
 * two frame shapes are drawn from RectAssetsSupplier's types by an ArrayPicker added to the seed
 * listeners, so a seed set through notifyListeners also drives these picks. The no-argument
 * constructor builds its own parcel from the design name and single font, and CREATOR restores a
 * layout from a parcel.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import textlayout.attributes.TextAttributes
import random.ArrayPicker
import random.addToPool
import shape.ShapeLine
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words
import java.util.Locale

class RotatedTextLayout(parcel: Parcel) : TextLayout(parcel) {
    /**
     * parcelOf writes the id, the font list and the default FIRST and SECOND banderoles, then
     * rewinds to position 0 so the parcel constructor reads from the start.
     */
    constructor() : this(parcelOf(designName, FONTS))

    companion object {
        /**
         * Identifier of this layout
         */
        const val designName = "imgly_text_design_rotated"

        /**
         * Typefaces of this layout
         */
        private val FONTS = listOf(
            "imgly_font_campton_bold"
        )

        /**
         * Creator objet used to re-generate the Parcelable from the Parcel
         */
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<RotatedTextLayout> =
            object : Parcelable.Creator<RotatedTextLayout> {
                override fun createFromParcel(source: Parcel): RotatedTextLayout {
                    return RotatedTextLayout(source)
                }

                override fun newArray(size: Int): Array<RotatedTextLayout?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Shape types to sample the decoration lines from
     */
    private val shapeTypes = ArrayPicker(RectAssetsSupplier).addToPool(listeners)

    override fun createLayoutLines(
        lines: ArrayList<Words>,
        areaWidth: Float,
    ): MutableList<Line> {
        // The base version yields one measured text line per word group, each with a font from
        // placeholder.
        val layoutLines = super.createLayoutLines(lines, areaWidth)

        // Picked separately for the top and bottom frame lines.
        val shapeType1 = shapeTypes.pick()
        val shapeType2 = shapeTypes.pick()

        val start: Line = ShapeLine(areaWidth, 30f, -0.1f, shapeType1)
        start.measure()
        val end: Line = ShapeLine(areaWidth, 30f, -0.1f, shapeType2)
        end.measure()

        // Index 0 puts the start shape above every text line; even with no text lines, both frame
        // lines are still added.
        layoutLines.add(0, start)
        layoutLines.add(end)
        return layoutLines
    }

    /**
     * The base replaces newlines and tabs with spaces first; the uppercase result depends on the
     * device's default locale.
     */
    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText)
            .uppercase(Locale.getDefault())
    }

    override fun createLine(words: Words, lineIndex: Int, areaWidth: Float, attributes: TextAttributes): Line {
        val line: Line = PlainLine(words, areaWidth, attributes)
        // Uses the same -0.1f as the frame lines are given.
        line.setRotation(-0.1f)
        return line
    }

    /**
     * Sets up the line spacing and the padding of this layout.
     */
    init {
        setLineSpacing(0.008333334f)
        padding.run {
            setTop(0.1f)
            // Left and right are zero, so createLayout's line width equals the full width.
            setLeft(0f)
            setRight(0f)
            setBottom(0f)
        }
    }
}
