/*
 * Parcelable text designs, each a TextLayout subclass. Each no-argument constructor packs its
 * design id and font names into a parcel and passes it to the parcel constructor. The designs
 * differ only by overriding normalization, spacing, padding, line creation or style. Each
 * companion exposes its id and a CREATOR built by the shared helper.
 */
package textdesigns

import android.os.Parcel
import android.os.Parcelable
import obvilix.TextLayout
import random.RangePicker
import random.addToPool
import styles.Style
import styles.TextStyle
import textlayout.attributes.TextAttributes
import textlayout.lines.AlignedLine
import textlayout.lines.Line
import textlayout.words.Words
import java.util.Locale

/**
 * Turns a parcel constructor into a Parcelable.Creator. Reified T lets newArray build a typed
 * array of nulls.
 */
private inline fun <reified T : TextLayout> creator(crossinline make: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = make(source)
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}

/** Capitals in a heavy condensed font, every line filling the width. */
class BlockObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(designId, listOf("imgly_font_ostrich_sans_black")))

    override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase(Locale.getDefault())

    companion object {
        const val designId = "imgly_text_design_block"
        @JvmField
        val CREATOR = creator(::BlockObviLix)
    }
}

/** A serif font with a margin around the text. */
class ClassicObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(designId, listOf("imgly_font_rasa_regular", "imgly_font_petit_formal_script")))

    init {
        setLineSpacing(0.02f)
        padding.set(0.08f, 0.08f, 0.08f, 0.08f)
    }

    companion object {
        const val designId = "imgly_text_design_classic"
        @JvmField
        val CREATOR = creator(::ClassicObviLix)
    }
}

/** Lower case in a light font, lines set against the left edge. */
class ModernObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(designId, listOf("imgly_font_montserrat_light")))

    override fun normalizeText(inputText: String) = super.normalizeText(inputText).lowercase(Locale.getDefault())

    /**
     * Every line is a left-aligned AlignedLine, so its words fill three quarters of the area width
     * rather than all of it.
     */
    override fun createLine(words: Words, lineIndex: Int, f: Float, attributes: TextAttributes): Line =
        AlignedLine(words, f, attributes, AlignedLine.Side.left)

    companion object {
        const val designId = "imgly_text_design_modern"
        @JvmField
        val CREATOR = creator(::ModernObviLix)
    }
}

/** Capitals drawn as outlines. */
class OutlineObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(designId, listOf("imgly_font_ultra")))

    override fun normalizeText(inputText: String) = super.normalizeText(inputText).uppercase(Locale.getDefault())

    /**
     * Strokes the glyphs instead of filling them, with a width of 0.04 of the text size.
     */
    override fun getStyle(): Style = TextStyle.outlined

    companion object {
        const val designId = "imgly_text_design_outline"
        @JvmField
        val CREATOR = creator(::OutlineObviLix)
    }
}

/** The text as it is, one font. */
class PlainObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(designId, listOf("imgly_font_campton_bold")))

    companion object {
        const val designId = "imgly_text_design_plain"
        @JvmField
        val CREATOR = creator(::PlainObviLix)
    }
}

/** Every line tilted by its own seeded angle, up to 0.15 radians either way. */
class WildObviLix(parcel: Parcel) : TextLayout(parcel) {
    constructor() : this(parcelOf(designId, listOf("imgly_font_permanent_marker", "imgly_font_bungee_inline")))

    /**
     * The picker joins the layout's listeners pool. Its picks in -15..15 are divided by 100,
     * giving at most 0.15 radians (about 8.6 degrees) per line.
     */
    private val tilt = RangePicker { -15..15 }.addToPool(listeners)

    init {
        setLineSpacing(0.04f)
    }

    /**
     * Keeps the base line and only tilts it. For example, a pick of -7 rotates it by -0.07 radians
     * about its centre.
     */
    override fun createLine(words: Words, lineIndex: Int, f: Float, attributes: TextAttributes): Line =
        super.createLine(words, lineIndex, f, attributes).also { it.setRotation(tilt.pick() / 100f) }

    companion object {
        const val designId = "imgly_text_design_wild"
        @JvmField
        val CREATOR = creator(::WildObviLix)
    }
}
