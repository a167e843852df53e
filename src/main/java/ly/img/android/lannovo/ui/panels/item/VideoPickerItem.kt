/*
 * Fixed, non-selectable entry: every instance made by the public constructor has the same
 * identifier and title resource, and it adds nothing to what the superclass parcels.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import resources.R

/** The video library's entry that opens the system's video picker. */
open class VideoPickerItem : IdentifiedOptionItem {
    constructor() : super("imgly_video_picker", R.string.video_library_picker)

    /**
     * Protected so subclasses can extend the parcelled form.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    override fun getLayout() = R.layout.editor_list_item_tool

    override fun isSelectable() = false

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoPickerItem> = object : Parcelable.Creator<VideoPickerItem> {
            override fun createFromParcel(source: Parcel) = VideoPickerItem(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoPickerItem>(size)
        }
    }
}
