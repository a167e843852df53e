/*
 * Describes a frame asset that can be parcelled and compares by id alone. Reading one back from a
 * parcel returns the shared NONE object when the id matches, so a read-back NONE is the same
 * instance as NONE.
 */
package assets

import android.os.Parcel
import android.os.Parcelable
import config.Asset
import ly.img.android.lannovo.backend.decoder.ImageSource

/** A frame image drawn around the crop, known by its id; [NONE] is no frame. */
class FrameSource(id: String, val imageSource: ImageSource?) : Asset(id) {
    override val assetType: Class<out Asset>
        get() = FrameSource::class.java

    /**
     * Only a frame without an image source, such as NONE, counts as empty; the id plays no part in
     * this check.
     */
    fun isEmpty(): Boolean = imageSource == null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeParcelable(imageSource, flags)
    }

    /**
     * Equality and hash use the id alone, so two frames with the same id but different images
     * count as equal.
     */
    override fun equals(other: Any?) = other is FrameSource && other.id == id

    override fun hashCode() = id.hashCode()

    companion object {
        @JvmField
        val NONE = FrameSource("imgly_frame_none", null)

        @JvmField
        val CREATOR: Parcelable.Creator<FrameSource> = object : Parcelable.Creator<FrameSource> {
            // The id is read first, then the image source (null for NONE). A result equal to NONE
            // by id is swapped for the NONE object itself.
            override fun createFromParcel(source: Parcel) =
                FrameSource(source.readString()!!, source.readParcelable(ImageSource::class.java.classLoader)).let { if (it == NONE) NONE else it }
            override fun newArray(size: Int) = arrayOfNulls<FrameSource>(size)
        }
    }
}
