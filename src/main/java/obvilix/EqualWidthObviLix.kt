/*
 * Defines an uppercase text design with padding on all four sides whose lines are plain lines,
 * using script-form words when the petit formal script font is active. createLayout clears
 * petitUsed, and getPlaceholderFor then lets that script font be the placeholder only once per
 * layout, swapping in bungee inline afterwards, so the flag has to be cleared before the first
 * placeholder request of each layout. Styles come from a random picker registered with the shared
 * listeners.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import app.util.AssetUtils
import font.Font
import random.ArrayPicker
import random.addToPool
import styles.Style
import styles.TextStyle
import textlayout.attributes.TextAttributes
import textlayout.lines.Line
import textlayout.lines.PlainLine
import textlayout.words.Words

open class EqualWidthObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(EQUAL_WIDTH_NAME, equalWidthFontNames))
    init {
        setLineSpacing(0.025f)
        padding.setLeft(0.1f)
        padding.setTop(0.1f)
        padding.setRight(0.1f)
        padding.setBottom(0.1f)
    }

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).toUpperCase()
    }

    override fun createLine(words: Words, lineIndex: Int, maxWidth: Float, attributes: TextAttributes): Line {
        val lineText: Words = if (attributes.getFont().id == "imgly_font_petit_formal_script") {
            words.forScriptFont()
        } else {
            words
        }
        return PlainLine(lineText, maxWidth, attributes)
    }

    private var petitUsed = false

    override fun getPlaceholderFor(lineIndex: Int, words: Words): Font {
        val defaultPlaceholder = super.getPlaceholderFor(lineIndex, words)
        if (defaultPlaceholder.id == "imgly_font_petit_formal_script") {
            if (petitUsed) {
                return AssetUtils.find(
                    assetConfig,
                    Font::class,
                    "imgly_font_bungee_inline"
                )
            }
            petitUsed = true
        }

        return defaultPlaceholder
    }

    override fun createLayout(text: String, boxWidth: Float): LayoutResult {
        petitUsed = false
        return super.createLayout(text, boxWidth)
    }

    /**
     * Draws from every TextStyle; addToPool registers the picker with listeners, and getStyle
     * returns whatever pick() yields on each call.
     */
    private val styles: ArrayPicker<TextStyle> = ArrayPicker {
        TextStyle.all()
    }.addToPool(listeners)
    override fun getStyle(): Style? {
        return styles.pick()
    }

    companion object {
        const val EQUAL_WIDTH_NAME = "imgly_text_design_equal_width"
        private val equalWidthFontNames = listOf("imgly_font_ultra", "imgly_font_bungee_inline", "imgly_font_petit_formal_script")

        @JvmField
        val CREATOR: Parcelable.Creator<EqualWidthObviLix> =
            object : Parcelable.Creator<EqualWidthObviLix> {
                override fun createFromParcel(source: Parcel): EqualWidthObviLix {
                    return EqualWidthObviLix(source)
                }

                override fun newArray(size: Int): Array<EqualWidthObviLix?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
