/*
 * Base for colour tools that act on an image sticker. It offers the sticker colours from config
 * and, before the view is built, captures the selected layer if it is an image sticker. It drops
 * that reference on detach. Subclasses read stickerSettings, which is null when some other kind of
 * layer is selected.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiConfigSticker
import ly.img.android.lannovo.ui.panels.item.ColorItem

abstract class ColorOptionStickerToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfigSticker = stateHandler[UiConfigSticker::class]
    protected var stickerSettings: ImageStickerLayerSettings? = null
        private set

    override fun getColorList(): ArrayList<ColorItem> =
        uiConfigSticker.stickerColorList

    override fun getHistorySettings(): Array<Class<out Settings<*>>> =
        arrayOf(
                LayerListSettings::class.java
        )

    /**
     * Save, revert and the local undo and redo steps all use this level instead of the base
     * panel's 1.
     */
    override fun getHistoryLevel(): Int =
        -2

    override fun onDetached() {
        super.onDetached()
        stickerSettings = null
    }

    /**
     * Runs in attach before onAttached, so stickerSettings is already set when the colour list
     * asks for the current colour.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        val selectedLayer = layerListSettings.selectedLayer
        stickerSettings = if (selectedLayer is ImageStickerLayerSettings) {
            selectedLayer
        } else null
    }
}
