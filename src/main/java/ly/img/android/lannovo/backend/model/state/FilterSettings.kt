/*
 * Holds the one filter chosen for the image, starting at FilterBase.NONE, as a lockable property
 * that undo keeps by value and tags with the event name "FilterSettings.FILTER". The settings are
 * editable only while hasFeature(Feature.FILTER) holds, and CREATOR rebuilds them from a Parcel
 * through the parcel constructor.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import feature.Feature
import filter.FilterBase
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/** The filter look applied to the image ([FilterBase.NONE]: none); the renderer draws it. */
open class FilterSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var filter: FilterBase by LockableProperty(
        FilterBase.NONE, FilterBase::class.java, RevertStrategy.PRIMITIVE, true, arrayOf("FilterSettings.FILTER"), null, null, null, null, null
    )

    override fun isEditable(): Boolean = hasFeature(Feature.FILTER)

    companion object {
        // @JvmField exposes CREATOR as the plain static field that Android's Parcelable lookup
        // reads.
        @JvmField
        val CREATOR: Parcelable.Creator<FilterSettings> = object : Parcelable.Creator<FilterSettings> {
            override fun createFromParcel(source: Parcel) = FilterSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<FilterSettings>(size)
        }
    }
}
