/*
 * Adds a lookup image and its tile grid to a FilterBase id; the parcel holds the id, the lut, the
 * vertical count and the horizontal count, in that order.
 */
package filter

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource

/** A filter given by a colour lookup table image of [verticalTileCount] x [horizontalTileCount] tiles. */
class LutFilter(id: String, val lut: ImageSource, val verticalTileCount: Int, val horizontalTileCount: Int) : FilterBase(id) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(lut, flags)
        dest.writeInt(verticalTileCount)
        dest.writeInt(horizontalTileCount)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LutFilter> = object : Parcelable.Creator<LutFilter> {
            // The arguments are read left to right, which matches writeToParcel; ImageSource's
            // class loader lets the lut be found when it is unparcelled.
            override fun createFromParcel(source: Parcel) =
                LutFilter(source.readString()!!, source.readParcelable(ImageSource::class.java.classLoader)!!, source.readInt(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<LutFilter>(size)
        }
    }
}
