/*
 * Describes an overlay asset that can be parcelled and compares by id alone. Reading one back from
 * a parcel returns the shared NONE object when the id matches, so a read-back NONE is the same
 * instance as NONE.
 */
package assets

import android.os.Parcel
import android.os.Parcelable
import config.Asset
import ly.img.android.lannovo.backend.decoder.ImageSource
import resources.R

/** An overlay image, known by its id; [NONE] is no overlay. */
class OverlaySource(id: String, val imageSource: ImageSource) : Asset(id) {
    override val assetType: Class<out Asset>
        get() = OverlaySource::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(imageSource, flags)
    }

    /**
     * Equality and hash use the id alone, so overlays with the same id but different images count
     * as equal.
     */
    override fun equals(other: Any?) = other is OverlaySource && other.id == id

    override fun hashCode() = id.hashCode()

    companion object {
        // Unlike a frame's NONE, this NONE carries a real placeholder drawable, so only its id,
        // not a null source, marks it as no overlay.
        @JvmField
        val NONE = OverlaySource("imgly_overlay_none", ImageSource.create(R.drawable.editor_filter_none))

        @JvmField
        val CREATOR: Parcelable.Creator<OverlaySource> = object : Parcelable.Creator<OverlaySource> {
            // Both the id and the image source must be present, or the non-null assertions throw;
            // the result is swapped for NONE when the ids match.
            override fun createFromParcel(source: Parcel) =
                OverlaySource(source.readString()!!, source.readParcelable(ImageSource::class.java.classLoader)!!).let { if (it == NONE) NONE else it }
            override fun newArray(size: Int) = arrayOfNulls<OverlaySource>(size)
        }
    }
}
