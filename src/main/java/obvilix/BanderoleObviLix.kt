/*
 * Lays out uppercased text one line at a time, and random pickers choose each line's form:
 * left-aligned, right-aligned, plain, or a masked banderole. Lines under three words go through
 * the mode picker, and longer lines go through the layout picker. Every masked request passes
 * through createBanderole, which allows at most one MaskedLine per layout: createLayout clears the
 * masked flag, and the first masked line sets it. All three pickers are added to the listeners
 * pool, and the banderole list comes from the parcel.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import app.util.AssetUtils
import font.Font
import random.ListPicker
import random.RangePicker
import random.addToPool
import styles.Style
import textlayout.attributes.TextAttributes
import textlayout.lines.AlignedLine
import textlayout.lines.Line
import textlayout.lines.MaskedLine
import textlayout.lines.PlainLine
import textlayout.words.Words
import java.util.Locale

open class BanderoleObviLix : TextLayout {
    /**
     * Packs the design id, font and default banderoles into a parcel, so a fresh instance is built
     * by the same path as a restored one.
     */
    constructor() : this(parcelOf(designId, fontNames, defaultBanderoles))

    constructor(parcel: Parcel) : super(parcel) {
        padding.set(0f, 0f, 0f, 0f)
        lineSpacing = 1f / 120f
        // Read after super(parcel), so it must follow the same order writeToParcel uses:
        // superclass fields first, then the typed list; a null list makes the !! throw.
        banderoles = parcel.createTypedArrayList(Banderole.CREATOR)!!
    }

    override fun normalizeText(inputText: String): String = super.normalizeText(inputText).uppercase(Locale.getDefault())

    override fun createLine(
        words: Words,
        indexInText: Int,
        areaWidth: Float,
        attributes: TextAttributes,
    ): Line {
        return if (words.size < 3) {
            // Only pick 0 asks for a mask, so one of the three values in 0..2 leads to a
            // banderole; anything else means the range changed.
            val mode = when (modeSource.pick()) {
                0 -> BanderoleMode.masked
                1, 2 -> BanderoleMode.noMask
                else -> throw RuntimeException("Random out of range")
            }
            return createBanderole(words, mode, areaWidth, attributes)
        } else {
            // Picks 0 to 3 from LineLayoutRange match these four branches.
            when (layoutSource.pick()) {
                0 -> AlignedLine(words, areaWidth, attributes, AlignedLine.Side.left)
                1 -> AlignedLine(words, areaWidth, attributes, AlignedLine.Side.right)
                // Still goes through createBanderole, so it falls back to a PlainLine if this
                // layout already has its mask.
                2 -> createBanderole(words, BanderoleMode.masked, areaWidth, attributes)
                3 -> PlainLine(words, areaWidth, attributes)
                else -> throw RuntimeException("Random out of range")
            }
        }
    }

    /**
     * Lets subclasses see whether this layout has already placed its masked line.
     */
    protected fun isMasked() = masked

    protected open fun createBanderole(
        words: Words,
        type: BanderoleMode,
        areaWidth: Float,
        attributes: TextAttributes,
    ): Line {
        // Once a mask is used, every later request becomes noMask; for example, with three lines
        // that each pick masked, only the first becomes a MaskedLine.
        return when (if (masked) BanderoleMode.noMask else type) {
            BanderoleMode.masked -> {
                masked = true
                // The ListPicker reads the banderoles list through a lambda, so it uses whatever
                // list the parcel constructor set.
                val banderole = banderolePicker.pick()
                // The masked line drops the incoming attributes and uses the banderole's own font,
                // always centered.
                val banderoleAttributes = TextAttributes(
                    textFont = AssetUtils.find(assetConfig, Font::class, banderole.fontName),
                    textAlign = Paint.Align.CENTER,
                )
                MaskedLine(
                    words = words,
                    areaWidth = areaWidth,
                    attributes = banderoleAttributes,
                    maskSource = banderole.source,
                    maskMatrix = banderole.bounds(areaWidth),
                    null,
                    -1,
                )
            }

            BanderoleMode.noMask -> PlainLine(words, areaWidth, attributes)
        }
    }

    /**
     * Set in the parcel constructor; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var banderoles: List<Banderole>

    override fun createLayout(text: String, areaWidth: Float): LayoutResult {
        // Cleared before each layout so the new text can place its own masked line.
        masked = false
        return super.createLayout(text, areaWidth)
    }

    override fun getStyle(): Style? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written after the superclass fields, to match the read order in the parcel constructor.
        parcel.writeTypedList(banderoles)
    }

    protected enum class BanderoleMode {
        noMask, masked
    }

    private val modeSource = RangePicker(BanderoleModeRange)
        .addToPool(listeners)

    private var masked = false

    private val layoutSource = RangePicker(LineLayoutRange)
        .addToPool(listeners)

    private val banderolePicker = ListPicker { banderoles }
        .addToPool(listeners)

    companion object {
        const val designId = "imgly_text_design_blocks"

        private val fontNames = listOf("imgly_font_campton_bold")

        // Only the no-argument constructor uses these.
        private val defaultBanderoles = listOf(Banderole.FIRST, Banderole.SECOND)

        // JvmField turns CREATOR into a static field, which Android's Parcelable lookup needs.
        @JvmField
        val CREATOR = object : Parcelable.Creator<BanderoleObviLix> {
            override fun createFromParcel(parcel: Parcel) = BanderoleObviLix(parcel)
            override fun newArray(size: Int) = arrayOfNulls<BanderoleObviLix>(size)
        }
    }
}
