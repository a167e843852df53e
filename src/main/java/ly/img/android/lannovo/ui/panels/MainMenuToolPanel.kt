/*
 * Builds the editor's root menu from UiConfigMainMenu. Tool items pass their tool id to
 * UiStateMenu.openTool. Quick options are dispatched by their integer id to the menu state, the
 * video state or the trim settings. The panel keeps no state of its own, which is why onDetached
 * has nothing to do.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import lm.BackgroundRemovalSupport

/**
 * The main menu: the tools of [UiConfigMainMenu.toolList] (choosing one opens it) and the quick
 * options (0 saves, 1 closes the editor, 2 plays or pauses the video, 3 mutes or unmutes it, 4 tells that removing
 * the background is unsupported where it is).
 */
open class MainMenuToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_main_menu

    override fun isCancelable() = false

    override fun onAttached(context: Context, view: View) {
        val config = stateHandler[UiConfigMainMenu::class]
        val menuState = stateHandler[UiStateMenu::class]
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(config.toolList)
            // The cast expects every entry of toolList to be a ToolPanelItem.
            setOnItemClick { menuState.openTool((it as ToolPanelItem).getToolId()) }
        }
        view.findViewById<HorizontalListView>(R.id.quickOptionList).adapter = ItemListAdapter().apply {
            setItems(config.quickOptionsList)
            setOnItemClick {
                // An id not listed here, for example 5, matches no branch and the click does
                // nothing.
                when ((it as AbstractOptionItem).getId()) {
                    0 -> menuState.notifyAcceptClicked()
                    1 -> menuState.notifyCloseClicked()
                    // Whether to stop or start is decided from isPlaying at the moment of the
                    // click, so repeated taps alternate between the two.
                    2 -> stateHandler[VideoState::class].run { if (isPlaying()) stopVideo() else startVideo() }
                    3 -> stateHandler[TrimSettings::class].run { isMuted = !isMuted }
                    // A YES result does nothing here. Every other result shows the short toast.
                    4 -> if (BackgroundRemovalSupport.check() != BackgroundRemovalSupport.YES) {
                        Toast.makeText(context, R.string.editor_bg_removal_unsupported, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onDetached() {}
}
