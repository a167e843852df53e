/*
 * Builds uppercased text lines, each either a PlainLine or a DecorationLine with two images, and
 * allows at most one DecorationLine per layout. By default it also frames the text with top and
 * bottom edge rows, each picked at random from four sources. Subclasses can turn those rows off,
 * or keep the first and last lines plain. prepareLines records the line count before createLine
 * runs, because createLine needs it to spot the last line. createLayout clears the decorationShown
 * flag so each new text may get one decorated line.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import font.Font
import ly.img.android.lannovo.backend.decoder.ImageSource
import random.ChanceRoll
import random.ListPicker
import random.RangePicker
import random.addToPool
import textlayout.attributes.TextAttributes
import textlayout.lines.DecorationLine
import textlayout.lines.EdgeDecorationLine
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words
import java.util.Locale

/**
 * Used as rowScale, so each edge decoration row is 1/16 of areaWidth, e.g. 800 gives 50.
 */
private const val decorationRowScale = 1f / 16f

open class SunshineObviLix : TextLayout {

    /**
     * Set by prepareLines and read by createLine to find the last line.
     */
    private var lineCount = 0
    /**
     * Set once a DecorationLine is placed; createLayout clears it.
     */
    private var decorationShown = false
    
    /**
     * A true roll keeps the current line plain.
     */
    private val decorationToggle = ChanceRoll().addToPool(listeners)

    constructor() : this(parcelOf(designId, fontNames))

    constructor(parcel: Parcel) : super(parcel) {
        lineSpacing = 1f / 30f
        padding.left = 0f
        padding.top = 0f
        padding.right = 0f
        padding.bottom = 0f
        // Edge row height is areaWidth times this value; for example, 640 gives 40.
        rowScale = decorationRowScale
    }

    /**
     * Picks from the four edge sources in the companion's list.
     */
    private val rowSources = ListPicker(SunshineSourcesSupplier)
        .addToPool(listeners)

    private val decorationVariant = RangePicker(DecorationVariantRange)
        .addToPool(listeners)

    override fun createLayoutLines(lines: ArrayList<Words>, areaWidth: Float): MutableList<Line> {
        val textLines = super.createLayoutLines(lines, areaWidth)
        // When a subclass returns false, only the text lines are returned.
        if (!hasDecorationRows()) return textLines
        // Two separate picks, so the top and bottom rows may use the same source.
        val topType = rowSources.pick()
        val bottomType = rowSources.pick()
        val topDecoration = EdgeDecorationLine(areaWidth, areaWidth * rowScale, topType)
        topDecoration.measure()
        val bottomDecoration = EdgeDecorationLine(
            areaWidth,
            areaWidth * rowScale,
            bottomType
        )
        bottomDecoration.measure()
        textLines.add(0, topDecoration)
        textLines.add(bottomDecoration)
        return textLines
    }

    override fun prepareLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        // Only counts the lines; the list comes back unchanged.
        lineCount = inputLines.size
        return inputLines
    }

    override fun normalizeText(inputText: String): String = super.normalizeText(inputText).uppercase(Locale.getDefault())

    override fun createLine(
        words: Words,
        indexInText: Int,
        areaWidth: Float,
        attributes: TextAttributes,
    ): Line {
        // Only two font names get extra word styling; any other font uses the words as they are.
        val style = when {
            attributes.font.name == "imgly_font_wolesbro" -> words.styleForWolesbro()
            attributes.font.name == "imgly_font_permanent_marker" -> words.styleForPermanentMarker()
            else -> words
        }

        // With edge decoration on, the first and last lines stay plain; with one line, index 0 is
        // both.
        val usesDecorationLines = usesEdgeDecoration() && (indexInText == 0 || indexInText == lineCount - 1)

        // The roll comes first in the chain, so it runs on every line, even after a decoration is
        // shown.
        return if (decorationToggle.roll() || decorationShown || usesDecorationLines) {
            PlainLine(style, areaWidth, attributes)
        } else {
            // Set before the sources are picked, so later lines in this layout stay plain.
            decorationShown = true
            // Element 0 goes to the bottom and element 1 to the top, so in variant 0 decorative_03
            // is drawn below.
            val (bottomImageSource, topImageSource) = pickDecorationSources()
            DecorationLine(style, areaWidth, attributes, bottomImageSource, topImageSource)
        }
    }

    /**
     * Hooks with defaults: edge rows on, edge-line exclusion off.
     */
    protected open fun hasDecorationRows(): Boolean = true
    protected open fun usesEdgeDecoration(): Boolean = false

    protected open fun pickDecorationSources(): Array<ImageSource> {
        // DecorationVariantRange gives 0..1, so the else branch is reached only if that range
        // changes.
        return when (decorationVariant.pick()) {
            0 -> arrayOf(
                ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_decorative_03),
                ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_decorative_04)
            )
            1 -> arrayOf(
                ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_decorative_07),
                ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_decorative_08)
            )
            else -> throw RuntimeException("RandomOutOfRange")
        }
    }

    /**
     * Lines of 0 to 3 words take fonts named in firstRowFonts, lines of exactly 4 take
     * lastRowFonts, and longer lines take all placeholders. The index then cycles through the
     * list: with three matches, index 4 gives 4 % 3 = 1. If nothing matches, index % 0 throws
     * ArithmeticException.
     */
    override fun getPlaceholderFor(index: Int, words: Words): Font {
        val fontList = when {
            words.wordCount() in 0..3 ->  placeholders.filter { it.name in firstRowFonts }
            words.wordCount() == 4 ->  placeholders.filter { it.name in lastRowFonts }
            else -> placeholders.asList()
        }

        return fontList[index % fontList.size]
    }

    override fun createLayout(text: String, areaWidth: Float): LayoutResult {
        // Reset so each layout may show one DecorationLine again.
        decorationShown = false
        return super.createLayout(text, areaWidth)
    }

    companion object {
        const val designId = "imgly_text_design_sunshine"

        /**
         * wolesbro appears twice, and each entry is kept as its own item.
         */
        private val fontNames = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_wolesbro",
            "imgly_font_wolesbro",
            "imgly_font_montserrat_light",
        )

        private val lastRowFonts = listOf(
            "imgly_font_montserrat_light"
        )

        private val firstRowFonts = listOf(
            "imgly_font_montserrat_light",
            "imgly_font_wolesbro",
        )

        /**
         * Left public so SunshineSourcesSupplier can hand it to the row picker.
         */
        val decorationSources = listOf(
            EdgeDecorationLine.SOURCE_1,
            EdgeDecorationLine.SOURCE_2,
            EdgeDecorationLine.SOURCE_3,
            EdgeDecorationLine.SOURCE_4,
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<SunshineObviLix> {
            override fun createFromParcel(parcel: Parcel) =  SunshineObviLix(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SunshineObviLix>(size)
        }
    }

    /**
     * Given its value in the parcel constructor.
     */
    private var rowScale: Float
}
