package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.CropAspectItem
import ly.img.android.lannovo.ui.panels.item.CropMaskItem
import ly.img.android.lannovo.ui.panels.item.ToggleAspectItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import transform.R

/**
 * Configures the crop aspects: whether the editor opens the aspect (transform) tool on its own before
 * the user can edit.
 */
open class UiConfigAspect @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var forceCropMode: ForceCropMode by LockableProperty(
        ForceCropMode.SILENT, ForceCropMode::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The crop aspects the transform tool lists, by the ids of AssetConfig's crop assets. */
    val aspectList: DataSourceArrayList<CropAspectItem> by LockableProperty(
        DataSourceArrayList<CropAspectItem>().apply {
            add(CropAspectItem("imgly_crop_free"))
            add(CropAspectItem("imgly_crop_1_1"))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_16_9"), CropAspectItem("imgly_crop_9_16")))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_4_3"), CropAspectItem("imgly_crop_3_4")))
            add(ToggleAspectItem(CropAspectItem("imgly_crop_3_2"), CropAspectItem("imgly_crop_2_3")))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** The crop masks the transform tool lists. */
    val maskList: DataSourceArrayList<CropMaskItem> by LockableProperty(
        DataSourceArrayList<CropMaskItem>().apply {
            add(CropMaskItem("imgly_crop_mask_none", R.string.editor_crop_mask_none, 0))
            add(CropMaskItem("imgly_crop_mask_circle", R.string.editor_crop_mask_circle, 100))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** When the aspect tool is forced open at the start. */
    enum class ForceCropMode {
        /** Never. */
        SILENT,
        /** Only when the crop matches none of the allowed aspects. */
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        /** Always. */
        SHOW_TOOL_ALWAYS
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAspect> = object : Parcelable.Creator<UiConfigAspect> {
            override fun createFromParcel(source: Parcel) = UiConfigAspect(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAspect>(size)
        }
    }
}
