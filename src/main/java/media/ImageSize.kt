/*
 * Holds a pixel width and height that pass through a Parcel as two ints, width first, and CREATOR
 * reads them back in that order.
 */
package media

import android.os.Parcel
import android.os.Parcelable

/** A size in pixels; 0 x 0 ([DEFAULT]) stands for "the source's own size". */
data class ImageSize(val width: Int, val height: Int) : Parcelable {
    fun isZero() = width == 0 && height == 0

    /**
     * Unlike isZero, this is also true for sizes such as 0 x 50 or -1 x 10: every zero size is
     * empty, but not every empty size is zero.
     */
    fun isEmpty(): Boolean = width <= 0 || height <= 0

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(width)
        dest.writeInt(height)
    }

    companion object {
        @JvmField
        val DEFAULT = ImageSize(0, 0)

        @JvmField
        val CREATOR: Parcelable.Creator<ImageSize> = object : Parcelable.Creator<ImageSize> {
            override fun createFromParcel(source: Parcel) = ImageSize(source.readInt(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ImageSize>(size)
        }
    }
}
