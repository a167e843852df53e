/*
 * Offers three ways to name a selectable filter entry: a given string, a string resource, or, when
 * only a thumbnail is passed, the editor_filter_none string. It adds nothing to what the
 * superclass parcels.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.R

/** A filter of the filter tool, known by the id of its filter asset. */
open class FilterPanelItem : IdentifiedOptionItem {
    constructor(id: String, name: String?) : super(id, name)

    /**
     * Calls ContextHolder.getContext() at construction, so a context must already be set.
     */
    constructor(id: String, thumbnail: ImageSource?) : super(id, ContextHolder.getContext().getString(R.string.editor_filter_none), thumbnail)

    constructor(id: String, nameRes: Int, thumbnail: ImageSource?) : super(id, nameRes, thumbnail)

    /**
     * Protected so subclasses can restore their own fields after these.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    override fun getLayout() = R.layout.editor_list_item_selectable

    override fun isSelectable() = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterPanelItem> = object : Parcelable.Creator<FilterPanelItem> {
            override fun createFromParcel(source: Parcel) = FilterPanelItem(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterPanelItem>(size)
        }
    }
}
