package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import config.TextSettingsSnapshot
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.TextLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigText
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.model.state.UiStateText
import ly.img.android.lannovo.ui.panels.item.FontItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView

/**
 * The text tool: a text field, the fonts of [UiConfigText] and the entries of the text and background colour tools.
 * With a text layer selected, the field edits its text and a font chosen is set on it. Otherwise the first text
 * typed adds a text layer (the default font, [UiStateText]'s last colours) and selects it. Accepting keeps the
 * change (a text left empty is removed again); cancelling reverts it through the tool's history level.
 */
open class TextToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private var addedLayer: TextLayerSettings? = null

    override fun getLayoutResource() = R.layout.editor_panel_tool_text

    private fun selectedText(): TextLayerSettings? = layerListSettings.selectedLayer as? TextLayerSettings

    override fun onAttached(context: Context, view: View) {
        val textConfig = stateHandler[UiConfigText::class]
        val input = view.findViewById<EditText>(R.id.textInput)
        input.setText(selectedText()?.getConfig()?.getText() ?: "")
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = setText(s.toString())
        })
        view.findViewById<HorizontalListView>(R.id.fontList).adapter = ItemListAdapter().apply {
            setItems(textConfig.fontList)
            val selectedFont = selectedText()?.getConfig()?.getFont()
            setSelectedItem(textConfig.fontList.firstOrNull { it == selectedFont })
            setOnItemClick { setFont(it as FontItem) }
        }
        val menuState = stateHandler[UiStateMenu::class]
        view.findViewById<View>(R.id.textForegroundColor).setOnClickListener { menuState.openTool(ColorOptionTextForegroundToolPanel.TOOL_ID) }
        view.findViewById<View>(R.id.textBackgroundColor).setOnClickListener { menuState.openTool(ColorOptionTextBackgroundToolPanel.TOOL_ID) }
    }

    /** Changes the selected text layer's text, or adds a text layer for the first text typed. */
    protected open fun setText(text: String) {
        val layer = selectedText()
        if (layer != null) {
            if (layer.getConfig().getText() == text) return
            layer.getConfig().setText(text)
            layer.notifyConfigChanged()
        } else if (text.isNotEmpty()) {
            val uiStateText = stateHandler[UiStateText::class]
            val config = TextSettingsSnapshot(
                text, stateHandler[UiConfigText::class].getDefaultFont(), uiStateText.lastForegroundColor,
                uiStateText.lastBackgroundColor, android.graphics.Paint.Align.CENTER
            )
            val added = TextLayerSettings(config)
            layerListSettings.addLayer(added)
            layerListSettings.setSelected(added)
            addedLayer = added
        }
    }

    /** Sets [font] on the selected text layer. */
    protected open fun setFont(font: FontItem) {
        val layer = selectedText() ?: return
        layer.getConfig().setFont(font)
        layer.notifyConfigChanged()
    }

    override fun onBeforeDetach(view: View, isHot: Boolean): Int {
        // A text added here and emptied again is not kept.
        addedLayer?.let { if (it.getConfig().getText().isEmpty()) layerListSettings.removeLayer(it) }
        return super.onBeforeDetach(view, isHot)
    }

    override fun onDetached() {
        addedLayer = null
    }

    companion object {
        const val TOOL_ID = "imgly_tool_text"
    }
}
