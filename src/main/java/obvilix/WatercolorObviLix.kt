/*
 * A watercolor design that always uses a mask and centers its text. It returns the same three
 * strokes for every group of words, and those strokes are built once in the companion.
 */
package obvilix

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import textlayout.words.Words

open class WatercolorObviLix : ObviLixBase {

    constructor(parcel: Parcel) : super(parcel)
    constructor() : this(parcelOf(designId, fontNames))

    /**
     * Always true, whatever the text.
     */
    override val usesMask: Boolean
        get() = true

    /**
     * Ignores words, so every line gets the same shared list of three strokes.
     */
    override fun fontsFor(words: Words): List<Stroke> {
        return strokes
    }

    override val align: Paint.Align
        get() = Paint.Align.CENTER

    companion object {
        const val designId = "imgly_text_design_watercolor"

        /**
         * wolesbro is listed twice, and both entries are kept.
         */
        private val fontNames = listOf(
            "imgly_font_permanent_marker",
            "imgly_font_wolesbro",
            "imgly_font_wolesbro",
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<WatercolorObviLix> {
            override fun createFromParcel(parcel: Parcel) = WatercolorObviLix(parcel)
            override fun newArray(size: Int) = arrayOfNulls<WatercolorObviLix>(size)
        }

        /**
         * Built once when the companion loads, and shared by all instances.
         */
        private val strokes = listOf(Stroke.first(), Stroke.second(), Stroke.third())
    }
}
