package assets

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import config.Asset

/** A font file registered as an asset under [id]: the font the configuration loads from [uri]. */
class FontAsset(id: String, val uri: Uri) : Asset(id) {
    override val assetType: Class<out Asset>
        get() = FontAsset::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(uri, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FontAsset> = object : Parcelable.Creator<FontAsset> {
            override fun createFromParcel(source: Parcel) =
                FontAsset(source.readString()!!, source.readParcelable(Uri::class.java.classLoader)!!)

            override fun newArray(size: Int) = arrayOfNulls<FontAsset>(size)
        }
    }
}
