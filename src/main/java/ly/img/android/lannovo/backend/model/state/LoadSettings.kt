/*
 * Holds the URI of the source the editor opens. LoadState.loadSource reads it and classes the
 * source as image, video, broken or unknown. CREATOR rebuilds the model from a Parcel through the
 * Parcel constructor.
 */
package ly.img.android.lannovo.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * The source the editor loads.
 */
open class LoadSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Null until a source is set, and LoadState.loadSource then reports SourceType.UNKNOWN. With
     * RevertStrategy.NONE, RevertHelper.dumpValue returns null for this value.
     */
    var sourceUri: Uri? by LockableProperty(
        null, Uri::class.java, RevertStrategy.NONE, false, arrayOf("LoadSettings.SOURCE"), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            // Used when a Parcel read brings this model back, as in the Parcel constructor of
            // SettingsList.
            override fun createFromParcel(source: Parcel) = LoadSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LoadSettings>(size)
        }
    }
}
