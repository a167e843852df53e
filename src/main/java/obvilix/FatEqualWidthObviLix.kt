/*
 * Narrows the equal-width design to the ultra font, with no padding and no style, and keeps the
 * parent's uppercasing, script handling and placeholder rules.
 */
package obvilix

import android.os.Parcel
import android.os.Parcelable
import styles.Style

open class FatEqualWidthObviLix(parcel: Parcel) : EqualWidthObviLix(parcel) {
    constructor() : this(parcelOf(FAT_EQUAL_WIDTH_NAME, fatFontNames))
    init {
        // reset padding from last init
        padding.set(0f,  0f, 0f, 0f)
    }

    /**
     * Returning null replaces the parent's random style pick, so this design never yields a style.
     */
    override fun getStyle(): Style? {
        return null
    }

    companion object {
        const val FAT_EQUAL_WIDTH_NAME = "imgly_text_design_equal_width_fat"
        private val fatFontNames = listOf("imgly_font_ultra")

        @JvmField
        val CREATOR: Parcelable.Creator<FatEqualWidthObviLix> =
            object : Parcelable.Creator<FatEqualWidthObviLix> {
                override fun createFromParcel(source: Parcel): FatEqualWidthObviLix {
                    return FatEqualWidthObviLix(
                        source
                    )
                }

                override fun newArray(size: Int): Array<FatEqualWidthObviLix?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
