/*
 * Wraps two crop aspect items and forwards the asset and name lookups to whichever one index
 * points at. Its own identifier is the first item's. The Parcel carries the superclass's fields,
 * then both items, then index, in that order.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import config.CropAsset
import lists.AssetList

/** Two crop aspects in one row (e.g. 16:9 and 9:16): choosing it again while selected toggles between them. */
class ToggleAspectItem : CropAspectItem {
    private val items: Array<CropAspectItem>
    /**
     * Must stay 0 or 1: toggle computes 1 - index, so 0 becomes 1 and 1 becomes 0, and currentItem
     * indexes items with it.
     */
    private var index = 0

    constructor(first: CropAspectItem, second: CropAspectItem) : super(first.getIdentifier()) {
        items = arrayOf(first, second)
    }

    private constructor(parcel: Parcel) : super(parcel) {
        // Both items must be present, because a null read throws at !!.
        items = arrayOf(parcel.readParcelable(CropAspectItem::class.java.classLoader)!!, parcel.readParcelable(CropAspectItem::class.java.classLoader)!!)
        index = parcel.readInt()
    }

    fun currentItem(): CropAspectItem = items[index]

    fun toggle() {
        index = 1 - index
    }

    override fun getCropAspectAsset(assets: AssetList<CropAsset>) = currentItem().getCropAspectAsset(assets)

    override fun getName(assets: AssetList<CropAsset>) = currentItem().getName(assets)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(items[0], flags)
        dest.writeParcelable(items[1], flags)
        dest.writeInt(index)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ToggleAspectItem> = object : Parcelable.Creator<ToggleAspectItem> {
            override fun createFromParcel(source: Parcel) = ToggleAspectItem(source)
            override fun newArray(size: Int) = arrayOfNulls<ToggleAspectItem>(size)
        }
    }
}
