package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * The layers placed on the image.
 */
open class LayerListSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerListSettings> = object : Parcelable.Creator<LayerListSettings> {
            override fun createFromParcel(source: Parcel) = LayerListSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerListSettings>(size)
        }
    }
}
