package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Configures the video composition tool.
 */
open class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** Whether the user may compose several clips; with it, a too short video can be lengthened by adding clips. */
    var isCompositionEnabled: Boolean by LockableProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigComposition>(size)
        }
    }
}
