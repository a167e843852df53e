/*
 * Connects three controls of the overlay tool to the shared OverlaySettings: an overlay list, a
 * blend-mode list and an opacity slider. Each control is preselected from the current settings and
 * writes back on change. On attach the settings object is added to the layer list if it is
 * missing, and the configured overlay assets are registered so that item ids resolve. Unlike the
 * frame panel, this panel does not select its layer, and detaching changes nothing.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import assets.OverlaySource
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.OverlaySettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigOverlay
import ly.img.android.lannovo.ui.panels.item.BlendModeItem
import ly.img.android.lannovo.ui.panels.item.OverlayItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.SeekSlider

/**
 * The tool panel opened for "imgly_tool_overlay": lists the overlays of [UiConfigOverlay], then the blend modes and
 * the opacity of the chosen one, all into [OverlaySettings] (whose layer is put on the image).
 */
open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_tool_overlay

    /**
     * Only OverlaySettings is returned here, even though the layer list is also changed on attach.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(OverlaySettings::class.java)

    override fun onAttached(context: Context, view: View) {
        val config = stateHandler[UiConfigOverlay::class]
        val settings = stateHandler[OverlaySettings::class]
        val layers = stateHandler[LayerListSettings::class]
        // The membership check stops a repeated attach from adding the same overlay settings to
        // the layer list twice.
        if (settings !in layers.getLayerSettingsList()) layers.addLayer(settings)
        // Registration happens before the click handler runs getAsset, so the ids in
        // UiConfigOverlay.OVERLAYS can be found.
        val assets = stateHandler[AssetConfig::class].apply { addAssets(*UiConfigOverlay.OVERLAYS) }
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(config.overlayList)
            // When no overlay item's identifier equals the current source id, nothing is
            // preselected.
            setSelectedItem(config.overlayList.firstOrNull { it.getIdentifier() == settings.overlaySource.id })
            // An identifier without a registered asset stores OverlaySource.NONE instead of null.
            setOnItemClick { settings.overlaySource = assets.getAsset(OverlaySource::class.java, (it as OverlayItem).getIdentifier()) ?: OverlaySource.NONE }
        }
        view.findViewById<HorizontalListView>(R.id.blendModeList).adapter = ItemListAdapter().apply {
            setItems(config.blendModeList)
            // The item is matched by blend mode equality. If two items share a mode, the first one
            // in the list is shown as selected.
            setSelectedItem(config.blendModeList.firstOrNull { it.blendMode == settings.blendMode })
            // The blend mode is written whichever overlay is chosen, including when the source is
            // NONE.
            setOnItemClick { settings.blendMode = (it as BlendModeItem).blendMode }
        }
        view.findViewById<SeekSlider>(R.id.slider_adjustment).apply {
            // A 0..1 range is used, matching the opacity value the slider starts at.
            min = 0f
            max = 1f
            value = settings.opacity
            onSeekBarChangeListener = object : SeekSlider.SeekListener {
                override fun onProgressChanged(seekSlider: SeekSlider, value: Float) {
                    // Each slider step writes the value into OverlaySettings directly.
                    settings.opacity = value
                }

                override fun onStartTrackingTouch(seekSlider: SeekSlider, value: Float) {}
            }
        }
    }

    /**
     * The overlay layer added on attach stays in the layer list after the tool closes.
     */
    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_overlay"
    }
}
