/*
 * Holds one ARGB colour as a parcelable value that compares and hashes by that int alone.
 */
package config

import android.os.Parcel
import android.os.Parcelable

/**
 * A colour of a colour list, as an ARGB int.
 */
open class ColorOption(val color: Int) : Parcelable {

    /**
     * Lets subclasses read back the single int that writeToParcel wrote.
     */
    protected constructor(parcel: Parcel) : this(parcel.readInt())

    fun toArgb(): Int = color

    /**
     * Equality checks the colour, not the class, so a subclass instance equals a plain ColorOption
     * holding the same int.
     */
    override fun equals(other: Any?): Boolean = other is ColorOption && other.color == color

    override fun hashCode(): Int = color

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColorOption> = object : Parcelable.Creator<ColorOption> {
            override fun createFromParcel(source: Parcel) = ColorOption(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorOption>(size)
        }
    }
}
