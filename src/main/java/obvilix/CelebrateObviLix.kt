/*
 * Defines a banderole text design that aims for fewer lines than its parent estimates and builds
 * every line as a plain line, converting the words to script form for two script font ids. Each
 * createLayout call clears the image-mode flag and sets the line spacing before the parent runs
 * the layout.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.util.MathUtils.maxInt
import font.Font
import layout.LayoutFeature
import textlayout.attributes.TextAttributes
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words

open class CelebrateObviLix(parcel: Parcel) : BanderoleObviLix(parcel) {
    constructor() : this(parcelOf(CELEBRATE_NAME, fontNames))
    init {
        // reset padding from last init
        padding.set(0f,  0f, 0f, 0f)
    }

    private fun buildLine(input: Words, maxWidth: Float, attrs: TextAttributes): Line {
        val fontName = attrs.getFont().id
        val lineText: Words = if (fontName == "imgly_font_handycheera_regular"
            || fontName == "imgly_font_amberlight"
        ) {
            input.forScriptFont()
        } else {
            input
        }
        return PlainLine(lineText, maxWidth, attrs)
    }

    override fun getWordCount(words: Words): Int {
        // Integer division by 5 with a floor of 1: 12 words give 2, while 3 words give 0 and are
        // raised to 1.
        return maxInt((words.wordCount() / 5), 1)
    }

    override fun estimateLineCount(words: Words): Int {
        // Takes 70% of the parent's estimate, truncated toward zero and never below 1: an estimate
        // of 5 gives 3, and an estimate of 1 gives 0, which becomes 1.
        return maxInt((0.7f * super.estimateLineCount(words)).toInt(), 1)
    }

    override fun createLine(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextAttributes): Line {
        return buildLine(words, maxWidth, attributes)
    }

    override fun getPlaceholderFor(lineIndex: Int, words: Words): Font {
        return placeholders[lineIndex % placeholders.size]
    }

    override fun createLayout(text: String, boxWidth: Float): LayoutResult {
        imageMode = false
        setLineSpacing(0.033333335f)
        return super.createLayout(text, boxWidth)
    }

    private var imageMode = false

    fun setImageMode(enable : Boolean) {
        this.imageMode = enable
    }

    companion object {
        const val CELEBRATE_NAME = "imgly_text_design_celebrate"
        private val fontNames = listOf("imgly_font_handycheera_regular", "imgly_font_rasa_regular")
        private val fontList = listOf(LayoutFeature.PRIMARY, LayoutFeature.SECONDARY)

        @JvmField
        val CREATOR: Parcelable.Creator<CelebrateObviLix> =
            object : Parcelable.Creator<CelebrateObviLix> {
                override fun createFromParcel(source: Parcel): CelebrateObviLix {
                    return CelebrateObviLix(source)
                }

                override fun newArray(size: Int): Array<CelebrateObviLix?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
