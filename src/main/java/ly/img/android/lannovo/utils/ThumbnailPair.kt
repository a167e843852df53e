/*
 * Holds two optional image sources and decodes one on request; as a Parcelable it writes both in
 * order, and CREATOR reads them back in the same order.
 */
package ly.img.android.lannovo.utils

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource

/** Two thumbnails of an item (e.g. its two colour states); [getBitmap] picks one by index (0 the first, else the second). */
class ThumbnailPair(private val first: ImageSource?, private val second: ImageSource?) : Parcelable {

    /**
     * Any index but 0, negative ones included, picks the second source; a missing source gives
     * null.
     */
    fun getBitmap(index: Int): Bitmap? = (if (index == 0) first else second)?.getBitmap()

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel reads the first source first, so this order must match it or the
        // thumbnails swap.
        dest.writeParcelable(first, flags)
        dest.writeParcelable(second, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ThumbnailPair> = object : Parcelable.Creator<ThumbnailPair> {
            override fun createFromParcel(source: Parcel) = ThumbnailPair(
                source.readParcelable(ImageSource::class.java.classLoader), source.readParcelable(ImageSource::class.java.classLoader)
            )
            override fun newArray(size: Int) = arrayOfNulls<ThumbnailPair>(size)
        }
    }
}
