/*
 * Builds the focus tool's option list once, from numeric ids, as a lockable settings property that
 * can be restored from a parcel.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.FocusOptionItem
import ly.img.android.lannovo.utils.DataSourceArrayList

/**
 * The focus types the focus tool offers, in order (ids as in [FocusOptionItem]).
 */
open class UiConfigFocus @JvmOverloads constructor(source: Parcel? = null) : ImglySettings(source) {

    /**
     * The range 0..4 is inclusive, so there are five items with ids 0 to 4. Unlike the other
     * configs here, this property uses RevertStrategy.PRIMITIVE.
     */
    val focusItems: DataSourceArrayList<FocusOptionItem> by LockableProperty(DataSourceArrayList<FocusOptionItem>().apply {
        for (id in 0..4) add(FocusOptionItem(id))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Restores the config from a parcel through the parcel constructor.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigFocus> {
            override fun createFromParcel(parcel: Parcel) = UiConfigFocus(parcel)

            override fun newArray(size: Int) = arrayOfNulls<UiConfigFocus?>(size)
        }
    }
}
