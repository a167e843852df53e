package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import filter.FilterBase
import filterpack.Defaults
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.FilterSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigFilter
import ly.img.android.lannovo.ui.panels.item.FilterFolderItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.PanelItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView

/**
 * The tool panel opened for "imgly_tool_filter": lists [UiConfigFilter.filterList]; a folder opens its filters
 * (the folder, first in that list, leads back); choosing a filter sets [FilterSettings.filter] (none clears it).
 */
open class FilterToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_tool_filter

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FilterSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        val settings = stateHandler[FilterSettings::class]
        val assets = stateHandler[AssetConfig::class].apply { addAssets(*Defaults.FILTERS) }
        val filters = stateHandler[UiConfigFilter::class].filterList
        val adapter = ItemListAdapter()
        fun show(items: List<PanelItem>) {
            adapter.setItems(items)
            adapter.setSelectedItem(items.firstOrNull { it !is FilterFolderItem && (it as? IdentifiedOptionItem)?.getIdentifier() == settings.filter.id })
        }
        adapter.setOnItemClick {
            when {
                it is FilterFolderItem -> show(if (adapter.items.first() === it) filters else listOf(it) + it.itemList)
                it is IdentifiedOptionItem -> settings.filter = assets.getAsset(FilterBase::class.java, it.getIdentifier()) ?: FilterBase.NONE
            }
        }
        show(filters)
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = adapter
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_filter"
    }
}
