/*
 * Keeps the filter tool's item list as one replaceable lockable property, which is filled by
 * default from FilterPackRegistry when the settings are constructed.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import datasource.DataSourceIdItemList
import filterpack.FilterPackRegistry
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.PanelItem

/** The filters the filter tool lists (FilterPanelItem, FilterFolderItem): the stock pack unless configured. */
open class UiConfigFilter @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * A var, so the whole list can be swapped; the default is filled from
     * FilterPackRegistry.getFilterPack() in each new instance.
     */
    var filterList: DataSourceIdItemList<PanelItem> by LockableProperty(
        DataSourceIdItemList<PanelItem>().apply { addAll(FilterPackRegistry.getFilterPack()) },
        DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Restores the config from a parcel through the parcel constructor.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFilter> = object : Parcelable.Creator<UiConfigFilter> {
            override fun createFromParcel(source: Parcel) = UiConfigFilter(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigFilter>(size)
        }
    }
}
