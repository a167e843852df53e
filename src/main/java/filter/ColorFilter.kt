/*
 * Adds two ARGB colours to a FilterBase id and writes them into the parcel after the id.
 */
package filter

import android.os.Parcel
import android.os.Parcelable

/** A duotone filter: dark tones towards [darkColor], light tones towards [lightColor] (ARGB). */
class ColorFilter(id: String, val lightColor: Int, val darkColor: Int) : FilterBase(id) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(lightColor)
        dest.writeInt(darkColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorFilter> = object : Parcelable.Creator<ColorFilter> {
            // Reads id, lightColor and darkColor in the order writeToParcel wrote them. Equality
            // comes from FilterBase and compares only class and id, so the colours play no part in
            // it.
            override fun createFromParcel(source: Parcel) = ColorFilter(source.readString()!!, source.readInt(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ColorFilter>(size)
        }
    }
}
