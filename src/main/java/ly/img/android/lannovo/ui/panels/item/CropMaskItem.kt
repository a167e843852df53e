/*
 * Turns a string resource into the item's name when the item is built, and keeps a corner radius
 * that travels through a Parcel after the superclass's fields. getName returns that stored name
 * directly instead of looking it up in the crop assets as the parent class does.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import appcontext.ContextHolder
import config.CropAsset
import lists.AssetList
import ly.img.android.lannovo.ui.viewholder.CropMaskViewHolder
import transform.R

/** A crop mask of the transform tool: the [radius] of the crop's corners it sets on CropMaskSettings. */
class CropMaskItem : CropAspectItem {
    val radius: Int

    /**
     * Resolves nameRes through ContextHolder, so a context must be available when the item is
     * built.
     */
    constructor(id: String, nameRes: Int, radius: Int) : super(id, ContextHolder.getContext().getString(nameRes)) {
        this.radius = radius
    }

    private constructor(parcel: Parcel) : super(parcel) {
        radius = parcel.readInt()
    }

    override fun getName(assets: AssetList<CropAsset>): String? = name

    override fun getLayout() = R.layout.editor_list_item_crop_mask

    override fun getViewHolderClass(): Class<out CropMaskViewHolder> = CropMaskViewHolder::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written last, matching the private constructor, which reads it after super(parcel).
        dest.writeInt(radius)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskItem> = object : Parcelable.Creator<CropMaskItem> {
            override fun createFromParcel(source: Parcel) = CropMaskItem(source)
            override fun newArray(size: Int) = arrayOfNulls<CropMaskItem>(size)
        }
    }
}
