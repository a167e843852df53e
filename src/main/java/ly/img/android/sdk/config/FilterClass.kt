/*
 * Builds the filter panel list from the configured categories. The full filter pack is loaded
 * first, both with and without folders, and without categories one of these is used as is.
 * Otherwise the list is rebuilt: a "none" entry comes first, then each category is either taken
 * from the pack or assembled from its items. Filters built from items are registered in the asset
 * store. flattenCategories decides whether items appear inside folders or inline.
 */
package ly.img.android.sdk.config

import android.util.Log
import common.PlaceholderUri
import datasource.DataSourceIdItemList
import filter.ColorFilter
import filter.FilterBase
import filter.LutFilter
import filterpack.Defaults
import filterpack.FilterPackRegistry
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigFilter
import ly.img.android.lannovo.ui.panels.item.FilterFolderItem
import ly.img.android.lannovo.ui.panels.item.FilterPanelItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.PanelItem

class FilterClass {
    var categories: Array<FilterCategoryClass>? = null
    var flattenCategories: Boolean? = null

    fun applyOn(settingsList: SettingsList) {
        // A NoClassDefFoundError while loading either pack leaves that list empty instead of
        // failing.
        val constFilterPack = DataSourceIdItemList<PanelItem>()
        try {
            constFilterPack.addAll(FilterPackRegistry.getFilterPack())
        } catch (ex: NoClassDefFoundError) {
        }

        val constFilterPackFlatten = DataSourceIdItemList<PanelItem>()
        try {
            constFilterPackFlatten.addAll(FilterPackRegistry.getFilterPackWithoutFolders())
        } catch (ex: NoClassDefFoundError) {
        }

        try {
            val model = settingsList.getSettingsModel(UiConfigFilter::class.java)
            val categories = this.categories

            // Without categories the preset pack replaces the list and nothing is registered.
            if (categories == null) {
                if (flattenCategories == true) {
                    model.filterList = constFilterPackFlatten
                } else {
                    model.filterList = constFilterPack
                }
                return
            }
            val assetStore = settingsList.assetConfig
            val filterList = model.filterList
            // The existing list is emptied and always restarts with the no-filter entry.
            filterList.clear()
            filterList.add(FilterPanelItem("imgly_filter_none", Defaults.NONE_THUMBNAIL))
            for (category in categories) {
                // A category without an identifier aborts with RuntimeException, leaving the list
                // partly built.
                val id = category.identifier ?: throw RuntimeException("Filter category must have an id")
                val assetItem = constFilterPack.findById(id, true)

                if (category.items == null) {
                    if (assetItem != null) {
                        // When flattening, a known folder contributes its children directly
                        // instead of itself.
                        if (flattenCategories == true && assetItem is FilterFolderItem) {
                            filterList.addAll(assetItem.itemList)
                            continue
                        }

                        // The configured thumbnail and name overwrite those of the pack item
                        // itself before it is added.
                        category.thumbnailURI?.uri?.let {
                            assetItem.thumbnailSource = ImageSource.create(it)
                        }
                        category.name?.let {
                            assetItem.name = it
                        }
                        filterList.add(assetItem)
                    } else {
                        // An unknown id without items is logged and skipped.
                        Log.i("ConfigLoader", "Does not found filter category with id $id")
                    }
                    continue
                }

                // Each item reuses a known pack filter by id, renamed if a name is given.
                // Otherwise a new LUT or color filter is built from its fields.
                val assets = category.items!!.map {
                    val filterID = it.identifier ?: throw RuntimeException("The identifier of a filter is NOT optional")
                    val item = constFilterPackFlatten.findById(it.identifier)
                    if (item != null) {
                        it.name?.let {
                            item.name = it
                        }
                        return@map item
                    }

                    val lutUri = it.lutURI?.uri
                    val filter: FilterBase = when {
                        lutUri != null -> {
                            val vTileCount = it.verticalTileCount
                            val hTileCount: Int = it.horizontalTileCount
                            LutFilter(filterID, ImageSource.create(lutUri)!!, vTileCount, hTileCount)
                        }
                        // A color filter needs both colors, so a lightColor set without darkColor
                        // throws NullPointerException.
                        it.lightColor != null -> ColorFilter(filterID, it.lightColor!!.value, it.darkColor!!.value)

                        else -> {
                            // Items with neither a LUT nor a light color map to FilterBase.NONE
                            // but still get a panel entry.
                            Log.e("ConfigLoader", "Did not found filter item with id $filterID")
                            FilterBase.NONE
                        }
                    }

                    // The filter is stored in the asset config, while the panel item only carries
                    // filterID and name.
                    assetStore.putAssets(true, filter)
                    FilterPanelItem(filterID, it.name)
                }

                if (flattenCategories == true) {
                    filterList.addAll(assets)
                } else {
                    // The folder name falls back to the pack category name, then to an empty
                    // string. The thumbnail likewise falls back to the pack's thumbnail and then
                    // to a placeholder.
                    val categoryName = category.name
                        ?: assetItem?.name
                        ?: ""
                    filterList.add(
                        FilterFolderItem(
                            id, categoryName,
                            category.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                ?: assetItem?.thumbnailSource ?: ImageSource.create(PlaceholderUri.DEFAULT),
                            assets
                        )
                    )
                }
            }
        } catch (ex: NoClassDefFoundError) {
        }

    }
}
