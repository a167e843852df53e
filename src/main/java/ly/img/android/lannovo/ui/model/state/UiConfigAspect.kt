package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Configures the crop aspects: whether the editor opens the aspect (transform) tool on its own before
 * the user can edit.
 */
open class UiConfigAspect @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var forceCropMode: ForceCropMode by LockableProperty(
        ForceCropMode.SILENT, ForceCropMode::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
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
