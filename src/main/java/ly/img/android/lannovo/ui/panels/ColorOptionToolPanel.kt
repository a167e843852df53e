package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView

/**
 * A tool that picks one colour of [getColorList]: the entry of the current [getColor] is selected, and a chosen
 * entry's colour is handed to [setColor].
 */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    abstract fun getColorList(): ArrayList<ColorItem>

    abstract fun getColor(): Int

    abstract fun setColor(color: Int)

    override fun getLayoutResource() = R.layout.editor_panel_tool_color

    override fun onAttached(context: Context, view: View) {
        val colors = getColorList()
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(colors)
            setSelectedItem(colors.firstOrNull { it.color.color == getColor() })
            setOnItemClick { setColor((it as ColorItem).color.color) }
        }
    }

    override fun onDetached() {}
}
