/*
 * Base for colour tools that act on a text layer. Before the view is built, it captures the
 * selected layer if it is a text layer, and clears it on detach. Subclasses also get the text
 * config and the text UI state, which holds the last chosen colours.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.TextLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiConfigText
import ly.img.android.lannovo.ui.model.state.UiStateText

abstract class ColorOptionTextToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

    /**
     * The JvmName renames keep these property getters from clashing on the JVM with the explicit
     * getTextConfig and getUiStateText methods below.
     */
    @get:JvmName("textConfigModel") protected val textConfig: UiConfigText = stateHandler[UiConfigText::class]
    @get:JvmName("uiStateTextModel") protected val uiStateText: UiStateText = stateHandler[UiStateText::class]
    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    protected var currentTextLayerSettings: TextLayerSettings? = null
        private set


    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(
                LayerListSettings::class.java
        )

    /**
     * Level -2 replaces the base panel's 1 for the save point, revert and local undo and redo
     * steps.
     */
    override fun getHistoryLevel(): Int = -2

    protected fun getTextConfig(): UiConfigText {
        return textConfig
    }

    /**
     * Cleared so the closed panel no longer holds the layer.
     */
    override fun onDetached() {
        super.onDetached()
        currentTextLayerSettings = null
    }

    protected fun getUiStateText(): UiStateText {
        return uiStateText
    }

    /**
     * Runs before onAttached, so currentTextLayerSettings is set before the colour list calls
     * getColor; it is null when no text layer is selected.
     */
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)

        val selectedLayer = layerListSettings.selectedLayer
        currentTextLayerSettings = if (selectedLayer is TextLayerSettings) {
            selectedLayer
        } else null
    }

}
