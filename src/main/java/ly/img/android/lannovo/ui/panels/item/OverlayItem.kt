/*
 * Selectable overlay entry on the shared selectable-row layout; it adds no fields, so parcelling
 * is left to the superclass.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.R

/** An overlay of the overlay tool, known by the id of its OverlaySource asset. */
class OverlayItem : IdentifiedOptionItem {
    /**
     * nameRes is passed on as a resource id for the superclass to handle.
     */
    constructor(id: String, nameRes: Int, thumbnail: ImageSource?) : super(id, nameRes, thumbnail)

    /**
     * Private, so restoring goes only through CREATOR.
     */
    private constructor(parcel: Parcel) : super(parcel)

    override fun getLayout() = R.layout.editor_list_item_selectable

    override fun isSelectable() = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OverlayItem> = object : Parcelable.Creator<OverlayItem> {
            override fun createFromParcel(source: Parcel) = OverlayItem(source)
            override fun newArray(size: Int) = arrayOfNulls<OverlayItem>(size)
        }
    }
}
