/*
 * Builds the filter panel's items: the none entry with its stock thumbnail, then mono, then a
 * duotone folder holding desert and ocean. The item ids are the ids of FilterBase.NONE and
 * Defaults.FILTERS.
 */
package filterpack

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.panels.item.FilterFolderItem
import ly.img.android.lannovo.ui.panels.item.FilterPanelItem
import ly.img.android.lannovo.ui.panels.item.PanelItem
import resources.R

/** The stock filter list: none, then the stock filters, duotones in a folder. */
object FilterPackRegistry {
    /**
     * Each call makes new items and image sources. getFilterPackWithoutFolders replaces each
     * folder by its own items, one level deep, so the three top items become none, mono, desert
     * and ocean.
     */
    @JvmStatic
    fun getFilterPack(): List<PanelItem> = listOf(
        FilterPanelItem("imgly_filter_none", Defaults.NONE_THUMBNAIL),
        FilterPanelItem("imgly_lut_mono", R.string.editor_filter_mono, ImageSource.create(R.drawable.editor_filter_mono)),
        FilterFolderItem("imgly_filter_category_duotone", R.string.editor_filter_duotone, ImageSource.create(R.drawable.editor_filter_duotone), listOf(
            FilterPanelItem("imgly_duotone_desert", R.string.editor_filter_desert, ImageSource.create(R.drawable.editor_filter_desert)),
            FilterPanelItem("imgly_duotone_ocean", R.string.editor_filter_ocean, ImageSource.create(R.drawable.editor_filter_ocean))
        ))
    )

    /** The same filters without folders. */
    @JvmStatic
    fun getFilterPackWithoutFolders(): List<PanelItem> =
        getFilterPack().flatMap { if (it is FilterFolderItem) it.itemList else listOf(it) }
}
