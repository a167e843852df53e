/*
 * Identified, selectable category entry holding its clips as a list of VideoClipItem.
 * writeToParcel writes the identifier, the name, the thumbnail and the typed clip list itself,
 * without calling the superclass's writeToParcel. The Parcel constructor reads the same four
 * values in the same order and passes them to the primary constructor.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import resources.R

/** A category of the video library and its clips. */
open class VideoClipCategoryItem(id: String, name: String?, thumbnail: ImageSource?, val items: List<VideoClipItem>) :
    IdentifiedOptionItem(id, name, thumbnail) {

    /**
     * A null identifier or clip list read from the Parcel throws at !!.
     */
    protected constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.readParcelable(ImageSource::class.java.classLoader),
        parcel.createTypedArrayList(VideoClipItem.CREATOR)!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(identifier)
        dest.writeString(name)
        dest.writeParcelable(thumbnailSource, flags)
        dest.writeTypedList(items)
    }

    override fun getLayout() = R.layout.editor_list_item_tool

    override fun isSelectable() = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoClipCategoryItem> = object : Parcelable.Creator<VideoClipCategoryItem> {
            override fun createFromParcel(source: Parcel) = VideoClipCategoryItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoClipCategoryItem>(size)
        }
    }
}
