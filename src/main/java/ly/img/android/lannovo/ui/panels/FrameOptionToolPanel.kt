/*
 * Binds the frame tool's layout to the shared FrameSettings. On attach it puts that settings
 * object into the layer list and selects it, registers the configured frame assets, and then wires
 * up a frame list and an opacity slider. The callbacks of both controls write straight into the
 * settings. Detaching clears the layer selection, so the frame layer stays selected only while the
 * panel is attached.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import assets.FrameSource
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.FrameSettings
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigFrame
import ly.img.android.lannovo.ui.panels.item.FrameItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.SeekSlider

/**
 * The tool panel opened for "imgly_tool_frame": lists the frames of [UiConfigFrame] and the opacity, into
 * [FrameSettings]; its frame layer is selected while the tool is open, so gestures on the preview move the crop.
 */
open class FrameOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_tool_frame

    /**
     * TransformSettings is returned together with FrameSettings, although this panel itself writes
     * only the frame source and the opacity.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FrameSettings::class.java, TransformSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        val config = stateHandler[UiConfigFrame::class]
        val settings = stateHandler[FrameSettings::class]
        val layers = stateHandler[LayerListSettings::class]
        // The membership check keeps a second attach, for example when the tool is reopened, from
        // adding the same settings object to the layer list again.
        if (settings !in layers.getLayerSettingsList()) layers.addLayer(settings)
        layers.setSelected(settings)
        // The assets are registered before the list is built, so the click handler's getAsset
        // lookup can resolve every id in UiConfigFrame.FRAMES.
        val assets = stateHandler[AssetConfig::class].apply { addAssets(*UiConfigFrame.FRAMES) }
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(config.frameList)
            // No item is preselected when no item's identifier equals the current frame source id,
            // because firstOrNull then yields null.
            setSelectedItem(config.frameList.firstOrNull { it.getIdentifier() == settings.frameSource.id })
            // An id with no registered asset falls back to FrameSource.NONE, so frameSource is
            // never set to null. The cast expects every entry of frameList to be a FrameItem.
            setOnItemClick { settings.frameSource = assets.getAsset(FrameSource::class.java, (it as FrameItem).getIdentifier()) ?: FrameSource.NONE }
        }
        view.findViewById<SeekSlider>(R.id.slider_adjustment).apply {
            // The bounds are set before the value, so the current opacity is placed on a 0..1
            // scale.
            min = 0f
            max = 1f
            value = settings.frameOpacity
            onSeekBarChangeListener = object : SeekSlider.SeekListener {
                override fun onProgressChanged(seekSlider: SeekSlider, value: Float) {
                    // Every drag step writes the raw slider value into the settings.
                    settings.frameOpacity = value
                }

                override fun onStartTrackingTouch(seekSlider: SeekSlider, value: Float) {}
            }
        }
    }

    override fun onDetached() {
        // setSelected(null) deselects whichever layer is selected, not only the frame layer.
        stateHandler[LayerListSettings::class].setSelected(null)
    }

    companion object {
        const val TOOL_ID = "imgly_tool_frame"
    }
}
