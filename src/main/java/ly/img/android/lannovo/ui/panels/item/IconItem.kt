/*
 * An option item that shows a single icon with a text id in the icon layout. It adds no state
 * beyond AbstractOptionItem, so parceling relies on the superclass and CREATOR only rebuilds it
 * through the parcel constructor.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import res.LayoutResources

open class IconItem : AbstractOptionItem {

    constructor(id: Int, textId: Int, icon: ImageSource) : super(id, textId, icon)

    protected constructor(parcel: Parcel) : super(parcel)

    override fun getLayout() = LayoutResources.iconItem

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IconItem> = object : Parcelable.Creator<IconItem> {
            override fun createFromParcel(source: Parcel): IconItem {
                return IconItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<IconItem?>(size)
        }
    }
}
