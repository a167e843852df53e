/*
 * Checks how a Configuration shapes the main menu and the default settings of photo and video
 * editors. Tool ids and quick option ids are read from UiConfigMainMenu, with spacers and other
 * entries filtered out. An empty Configuration is compared against an editor that had nothing
 * applied.
 */
package ly.img.android.sdk.config

import export.ExportMode
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.activity.VideoTesting
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.model.state.UiConfigFocus
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import resources.R

@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {
    private fun tools(editor: PhotoEditorActivity) = editor.stateHandler[UiConfigMainMenu::class].toolList.map { it.getToolId() }

    /**
     * Only IconToolItem and OptionItem entries count; other quick option entries are dropped
     * before their ids are taken.
     */
    private fun quickOptions(editor: PhotoEditorActivity) =
        editor.stateHandler[UiConfigMainMenu::class].quickOptionsList.filter { it is IconToolItem || it is OptionItem }.map { it.getId() }

    @Test
    fun toolsMakeTheMainMenuInOrderWithTrimOnlyOnVideo() {
        // The same config is applied to a photo editor and a video editor; TRIM is expected only
        // in the video menu.
        val config = Configuration().apply { tools = arrayOf(Tool.FILTER, Tool.TEXT, Tool.TRIM) }
        val photo = EditorTesting.startEditor { config.applyOn(it) }
        assertEquals(listOf("imgly_tool_filter", "imgly_tool_text"), tools(photo))
        // The main option list shows two rows, filter and text, so trim has no hidden row in the
        // photo editor.
        assertEquals(2, photo.findViewById<RecyclerView>(R.id.optionList).adapter!!.itemCount)
        val video = VideoTesting.startEditor(VideoTesting.clip()) { config.applyOn(it) }
        assertEquals(listOf("imgly_tool_filter", "imgly_tool_text", "imgly_tool_trim"), tools(video))
    }

    @Test
    fun nothingSetLeavesTheDefaultMenuAndSettings() {
        val plain = EditorTesting.startEditor { }
        val configured = EditorTesting.startEditor { Configuration().applyOn(it) }
        assertEquals(tools(plain), tools(configured))
        assertEquals(quickOptions(plain), quickOptions(configured))
        for (editor in listOf(plain, configured).map { it.stateHandler }) {
            // Defaults expected on both editors: single tool use on, silent forced crop, five
            // focus items, and export only if necessary.
            assertEquals(listOf(true, UiConfigAspect.ForceCropMode.SILENT, 5, ExportMode.EXPORT_IF_NECESSARY), listOf(
                editor[UiConfigMainMenu::class].singleToolUse, editor[UiConfigAspect::class].forceCropMode,
                editor[UiConfigFocus::class].focusItems.size, editor[PhotoEditorSaveSettings::class].exportMode))
        }
    }

    @Test
    fun mainCanvasActionsSingleToolUseAndZoom() {
        val editor = EditorTesting.startEditor {
            Configuration().apply {
                tools = arrayOf(Tool.FILTER)
                singleToolUse = false
                enableZoom = false
                // Three canvas actions, with REDO twice, give the two quick option ids 4 and 1.
                mainCanvasActions = arrayOf(MainCanvasAction.REDO, MainCanvasAction.REMOVE_BACKGROUND, MainCanvasAction.REDO)
            }.applyOn(it)
        }
        assertEquals(UiStateMenu.MAIN_TOOL_ID, editor.stateHandler[UiStateMenu::class].currentToolId) // one tool, the menu still shows
        assertEquals(listOf(4, 1), quickOptions(editor))
        // Bit 2 of gestureFlags is read on the class, not on this editor's state, and is expected
        // to be cleared when zoom is off.
        assertEquals(0, EditorShowState.gestureFlags and 2)
    }
}
