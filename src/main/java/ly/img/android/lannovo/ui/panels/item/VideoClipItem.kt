/*
 * Identified entry for one clip, made of a video Uri and an optional thumbnail; it does not stay
 * selected after a click. writeToParcel writes the identifier, name, video and thumbnail itself,
 * without calling the superclass's writeToParcel, and the Parcel constructor reads them back in
 * that order.
 */
package ly.img.android.lannovo.ui.panels.item

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import resources.R

/** A clip of the video library: its [video] and, optionally, a thumbnail. */
open class VideoClipItem @JvmOverloads constructor(id: String, name: String?, val video: Uri, thumbnail: ImageSource? = null) :
    IdentifiedOptionItem(id, name, thumbnail) {

    /**
     * Identifier and video must be present, because a null for either throws at !!, while name and
     * thumbnail may be null.
     */
    protected constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.readParcelable(Uri::class.java.classLoader)!!,
        parcel.readParcelable(ImageSource::class.java.classLoader))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(name)
        dest.writeParcelable(video, flags)
        dest.writeParcelable(thumbnailSource, flags)
    }

    override fun getLayout() = R.layout.editor_list_item_tool

    override fun isSelectable() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoClipItem> = object : Parcelable.Creator<VideoClipItem> {
            override fun createFromParcel(source: Parcel) = VideoClipItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipItem>(size)
        }
    }
}
