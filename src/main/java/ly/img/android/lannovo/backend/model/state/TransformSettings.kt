package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Crop and orientation of the image. l1 is run by app.callbacks.TransformLoadCalls.
 */
open class TransformSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** The source info of the loaded image is known ("LoadState.SOURCE_INFO"). */
    open fun l1(loadState: LoadState) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransformSettings> = object : Parcelable.Creator<TransformSettings> {
            override fun createFromParcel(source: Parcel) = TransformSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<TransformSettings>(size)
        }
    }
}
