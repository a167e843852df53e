package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import appcontext.ContextHolder
import config.CropAsset
import lists.AssetList
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.viewholder.CropViewHolder
import transform.R

/** A crop aspect of the transform tool, known by the id of its [CropAsset]; shown with its aspect unless it has an icon. */
open class CropAspectItem : IdentifiedOptionItem {
    @JvmOverloads
    constructor(assetId: String, name: String? = null, icon: ImageSource? = null) : super(assetId, name, icon)

    protected constructor(parcel: Parcel) : super(parcel)

    open fun getCropAspectAsset(assets: AssetList<CropAsset>): CropAsset? = resolve(assets)

    /** The item's own name, else the asset's ratio ("16:9"), "Free" for the free crop. */
    open fun getName(assets: AssetList<CropAsset>): String? = name ?: getCropAspectAsset(assets)?.let {
        if (it.isFreeCrop()) ContextHolder.getContext().getString(R.string.editor_crop_free) else "${it.width}:${it.height}"
    }

    override fun getLayout() = R.layout.editor_list_item_crop

    override fun getViewHolderClass(): Class<out ItemListAdapter.ViewHolder<*, *>> = CropViewHolder::class.java

    override fun isSelectable() = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropAspectItem> = object : Parcelable.Creator<CropAspectItem> {
            override fun createFromParcel(source: Parcel) = CropAspectItem(source)
            override fun newArray(size: Int) = arrayOfNulls<CropAspectItem>(size)
        }
    }
}
