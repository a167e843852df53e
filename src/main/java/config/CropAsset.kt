/*
 * Describes a crop ratio asset as a width, a height and a free-crop flag. It provides a shared
 * FREE_CROP instance and parcel support.
 */
package config

import android.os.Parcel
import android.os.Parcelable

/**
 * A crop aspect ratio of [width]:[height]; the free crop has no fixed ratio.
 */
class CropAsset(id: String, val width: Int, val height: Int, private val freeCrop: Boolean) : Asset(id) {

    fun isFreeCrop(): Boolean = freeCrop

    /** Width over height. */
    fun aspectRatio(): Double = width / height.toDouble()


    override val assetType: Class<out Asset>
        get() = CropAsset::class.java

    /**
     * The order is width, height, then the flag written as 1 or 0. CREATOR reads them in the same
     * order and treats any non-zero int as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(if (freeCrop) 1 else 0)
    }

    companion object {
        /**
         * FREE_CROP stores -1 by -1, so its aspectRatio is 1.0; check isFreeCrop before using the
         * ratio. There is no equals override, so an unparcelled free crop is a new object rather
         * than FREE_CROP.
         */
        @JvmField
        val FREE_CROP = CropAsset("imgly_crop_free", -1, -1, true)

        @JvmField
        val CREATOR: Parcelable.Creator<CropAsset> = object : Parcelable.Creator<CropAsset> {
            override fun createFromParcel(source: Parcel) =
                CropAsset(source.readString()!!, source.readInt(), source.readInt(), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<CropAsset>(size)
        }
    }
}
