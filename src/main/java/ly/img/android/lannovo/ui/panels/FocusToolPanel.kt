/*
 * Lists the focus types from config and writes the chosen one into the focus settings. On attach
 * it adds the focus layer to the layer list on first use and selects it, and on detach it clears
 * the selection. Items and the enum are linked by position. An item's id is the ordinal of its
 * focus type, used both to highlight the current type and to look up the tapped one.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.lannovo.backend.model.state.FocusSettings
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigFocus
import ly.img.android.lannovo.ui.panels.item.FocusOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView

/**
 * The focus tool: the focus types of [UiConfigFocus]; choosing one sets [FocusSettings.focusType]. While the tool is
 * open the focus layer is selected, so it takes the touches on the preview.
 */
open class FocusToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val focusSettings = stateHandler[FocusSettings::class]
    private val layerList = stateHandler[LayerListSettings::class]

    override fun getLayoutResource() = R.layout.editor_panel_tool_focus

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FocusSettings::class.java, LayerListSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        // Added only when absent, so repeated openings reuse the same layer.
        if (focusSettings !in layerList.getLayerSettingsList()) layerList.addLayer(focusSettings)
        layerList.setSelected(focusSettings)
        val items = stateHandler[UiConfigFocus::class].focusItems
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(items)
            setSelectedItem(items.firstOrNull { it.getId() == focusSettings.focusType.ordinal })
            // The item id must be a valid ordinal of FocusType, e.g. 0 for the first declared
            // type.
            setOnItemClick { focusSettings.focusType = FocusSettings.FocusType.values()[(it as FocusOptionItem).getId()] }
        }
    }

    override fun onDetached() {
        // Drops the selection so the focus layer no longer takes preview touches once the tool is
        // closed.
        layerList.setSelected(null)
    }

    companion object {
        const val TOOL_ID = "imgly_tool_focus"
    }
}
