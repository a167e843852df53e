/*
 * Holds the adjustment names as one lockable settings property; CREATOR rebuilds the settings from
 * a parcel through the parcel constructor.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/** The adjustments the adjustment tool lists, in order, by the names of their ColorAdjustmentSettings properties. */
open class UiConfigAdjustment @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Twelve names by default, listed in the order shown. The property is a val, so the tool is
     * configured by changing this list's contents rather than by replacing the list.
     */
    val adjustmentList: ArrayList<String> by LockableProperty(
        arrayListOf("brightness", "contrast", "saturation", "exposure", "gamma", "clarity", "shadow", "highlight", "blacks", "whites", "temperature", "sharpness"),
        ArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * The Parcelable convention: createFromParcel passes the parcel on to ImglySettings.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigAdjustment> = object : Parcelable.Creator<UiConfigAdjustment> {
            override fun createFromParcel(source: Parcel) = UiConfigAdjustment(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigAdjustment>(size)
        }
    }
}
