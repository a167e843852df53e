/*
 * Edits the currently selected image sticker through two item lists that share one dispatcher,
 * onOption, keyed by the companion's option ids. The sticker is looked up again on every call, so
 * the panel follows selection changes made while it is open. Navigation options open other tools
 * through UiStateMenu. Editing options act only when a sticker is selected and then call
 * saveLocalState. The four adjustment ids rebind one shared slider, whose reference is captured on
 * attach.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import lm.BackgroundRemovalSupport
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigSticker
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.SeekSlider

/**
 * The options of the selected sticker (the tool [ImageStickerLayerSettings.getLayerToolId] names): [UiConfigSticker.optionList]
 * (replace, background removal, tint and ink colours, contrast, saturation, brightness and opacity on a slider) and [UiConfigSticker.quickOptionList] (add, delete, flip, to front,
 * undo, redo). Each change is a local history step of the layer list.
 */
open class StickerOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    private val layerListSettings = stateHandler[LayerListSettings::class]
    private val uiConfig = stateHandler[UiConfigSticker::class]
    private val menu = stateHandler[UiStateMenu::class]
    /**
     * This stays null until onAttached has found the slider view, and adjust does nothing to the
     * slider while it is null.
     */
    private var slider: SeekSlider? = null

    /**
     * The getter is evaluated on each read. It returns null when no layer is selected or the
     * selected layer is not an ImageStickerLayerSettings.
     */
    protected val sticker: ImageStickerLayerSettings?
        get() = layerListSettings.selectedLayer as? ImageStickerLayerSettings

    override fun getLayoutResource() = R.layout.editor_panel_tool_sticker_options

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        slider = view.findViewById(R.id.slider_adjustment)
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(uiConfig.optionList)
            // Both lists hand their item's id to the same onOption, so an id means the same action
            // in either list.
            setOnItemClick { onOption((it as AbstractOptionItem).id, context) }
        }
        view.findViewById<HorizontalListView>(R.id.sticker_quick_option_list).adapter = ItemListAdapter().apply {
            setItems(uiConfig.quickOptionList)
            setOnItemClick { onOption((it as AbstractOptionItem).id, context) }
        }
    }

    override fun onDetached() {}

    protected open fun onOption(id: Int, context: Context) {
        val sticker = sticker
        // Visibility is decided before dispatch. Only ids 10 to 13 with a sticker selected show
        // the slider. For example, tapping flip (3) after contrast (10) hides the slider again.
        slider?.visibility = if (sticker != null && id in OPTION_CONTRAST..OPTION_OPACITY) View.VISIBLE else View.GONE
        when (id) {
            OPTION_ADD -> {
                // Add and Replace open the same selection tool. The only difference is that Add
                // clears the current selection first.
                layerListSettings.setSelected(null)
                menu.openTool(SELECTION_TOOL_ID)
            }
            OPTION_REPLACE -> menu.openTool(SELECTION_TOOL_ID)
            OPTION_TINT -> menu.openTool(TINT_TOOL_ID)
            OPTION_INK -> menu.openTool(INK_TOOL_ID)
            // Undo and redo run whether or not a sticker is selected.
            OPTION_UNDO -> undoLocalState()
            OPTION_REDO -> redoLocalState()
            else -> if (sticker != null) when (id) {
                // The local state is saved after the removal has been made.
                OPTION_DELETE -> layerListSettings.removeLayer(sticker).also { saveLocalState() }
                OPTION_FLIP -> sticker.flipHorizontal().also { saveLocalState() }
                OPTION_TO_FRONT -> layerListSettings.bringToFront(sticker).also { saveLocalState() }
                in OPTION_CONTRAST..OPTION_OPACITY -> adjust(sticker, id)
                OPTION_REMOVE_BACKGROUND -> {
                    // The check result is stored on the sticker before branching, so the sticker
                    // holds the latest support status even when removal is unsupported.
                    val support = BackgroundRemovalSupport.check()
                    sticker.setBackgroundRemovalSupport(support)
                    // Only YES toggles the removal and saves the local state. Any other result
                    // shows the toast and leaves the sticker's removal flag untouched.
                    if (support == BackgroundRemovalSupport.YES) {
                        sticker.toggleRemoveBackground()
                        saveLocalState()
                    } else {
                        Toast.makeText(context, R.string.sticker_bg_removal_unsupported, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /** The slider shows and sets the sticker's contrast, saturation, brightness (-1..1) or opacity (0..1). */
    private fun adjust(sticker: ImageStickerLayerSettings, id: Int) {
        // Picks a getter and setter pair as bound property references. The else branch serves
        // opacity (13), since the caller only passes ids 10 to 13.
        val (get, set) = when (id) {
            OPTION_CONTRAST -> sticker::contrast to sticker::setContrast
            OPTION_SATURATION -> sticker::saturation to sticker::setSaturation
            OPTION_BRIGHTNESS -> sticker::brightness to sticker::setBrightness
            else -> sticker::opacity to sticker::setOpacity
        }
        slider?.apply {
            // The minimum is -1 for contrast, saturation and brightness and 0 for opacity. It is
            // set before the value, so a brightness of -0.4 lands inside the range.
            min = if (id == OPTION_OPACITY) 0f else -1f
            value = get()
            // The previous listener is replaced. After switching from contrast to opacity,
            // dragging no longer changes the contrast.
            onSeekBarChangeListener = object : SeekSlider.SeekListener {
                override fun onProgressChanged(seekSlider: SeekSlider, value: Float) {
                    set(value)
                    // A redraw is requested after every setter call, so the preview follows the
                    // drag.
                    stateHandler[EditorShowState::class].requestRedraw()
                }
                override fun onStartTrackingTouch(seekSlider: SeekSlider, value: Float) {}
            }
        }
    }

    companion object {
        const val TOOL_ID = "imgly_tool_sticker_options"
        /**
         * ToolPanels registers this id for StickerToolPanel. Add and Replace open that tool.
         */
        const val SELECTION_TOOL_ID = "imgly_tool_sticker_selection"
        const val INK_TOOL_ID = "imgly_tool_sticker_ink"
        const val TINT_TOOL_ID = "imgly_tool_sticker_tint"

        // The option ids of UiConfigSticker's lists.
        const val OPTION_ADD = 0
        const val OPTION_INK = 1
        const val OPTION_TINT = 2
        const val OPTION_FLIP = 3
        const val OPTION_TO_FRONT = 6
        const val OPTION_DELETE = 7
        const val OPTION_REDO = 8
        const val OPTION_UNDO = 9
        /**
         * The four adjustment ids must stay consecutive, because onOption and the visibility check
         * test them as the range OPTION_CONTRAST..OPTION_OPACITY.
         */
        const val OPTION_CONTRAST = 10
        const val OPTION_SATURATION = 11
        const val OPTION_BRIGHTNESS = 12
        const val OPTION_OPACITY = 13
        const val OPTION_REPLACE = 14
        const val OPTION_REMOVE_BACKGROUND = 15
    }
}
