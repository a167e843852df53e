package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.os.Handler
import android.text.InputFilter
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiConfigObviLix
import obvilix.ObviLixDefaults
import obvilix.R
import obvilix.TextLayout

/**
 * The text-design tool: a text field. With a text-design layer selected, the field changes that layer's text.
 * Otherwise the first text typed adds a text-design layer ([UiConfigObviLix]'s default design and colour, a new
 * seed); accepting keeps it and selects it, which opens its options ([ObviLixOptionToolPanel]); cancelling takes it
 * back through the tool's history level.
 */
open class ObviLixToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private var addedLayer: ObviLixLayerSettings? = null

    override fun getLayoutResource() = R.layout.editor_panel_tool_text_design

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    private fun selectedDesign(): ObviLixLayerSettings? = layerListSettings.selectedLayer as? ObviLixLayerSettings

    override fun onAttached(context: Context, view: View) {
        val input = view.findViewById<EditText>(R.id.textInput)
        // A text design takes at most its layer's maxTextLength characters.
        (selectedDesign() ?: ObviLixLayerSettings()).maxTextLength?.let { input.filters = arrayOf(InputFilter.LengthFilter(it)) }
        input.setText(selectedDesign()?.text ?: "")
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = setText(s.toString())
        })
    }

    /** Changes the selected (or the added) text-design layer's text, or adds a text-design layer for the first text typed. */
    protected open fun setText(text: String) {
        val layer = selectedDesign() ?: addedLayer
        if (layer != null) {
            layer.text = text
            stateHandler[EditorShowState::class].requestRedraw()
        } else if (text.isNotEmpty()) {
            val config = stateHandler[UiConfigObviLix::class]
            val assets = stateHandler[AssetConfig::class]
            ObviLixDefaults.addTo(assets)
            val design = assets.requireAsset(TextLayout::class.java, config.defaultLayoutId)
            val added = ObviLixLayerSettings(design)
            added.text = text
            added.color = config.defaultTextColor
            added.setSeed(System.nanoTime())
            layerListSettings.addLayer(added)
            addedLayer = added
        }
    }

    override fun onBeforeDetach(view: View, isHot: Boolean): Int {
        val added = addedLayer
        if (added != null && added in layerListSettings.getLayerSettingsList()) {
            if (added.text.isEmpty()) {
                layerListSettings.removeLayer(added)
            } else {
                // Accepted (a cancel has taken the layer back already). Selected once this tool is left (leaving
                // clears the selection), the layer's options tool opens.
                Handler(Looper.getMainLooper()).post { layerListSettings.setSelected(added) }
            }
        }
        return super.onBeforeDetach(view, isHot)
    }

    override fun onDetached() {
        addedLayer = null
    }

    companion object {
        const val TOOL_ID = "imgly_tool_text_design"
    }
}
