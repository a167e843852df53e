/*
 * Checks how the main-menu config forces tools. An initial tool opens at start and cancels back to
 * the main menu. A tool list with only the filter tool opens that tool without the main menu, and
 * leaving it ends the editor canceled.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import filter.FilterToolConfig
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.FilterToolPanel
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import resources.IconResources
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ForcedToolsTest {
    @Test
    fun initialToolIsOpenWhenTheEditorShows() {
        val editor = EditorTesting.startEditor {
            // The initial tool's setter is private, so it is set through its delegate by
            // reflection.
            EditorTesting.setValue(it.getSettingsModel(UiConfigMainMenu::class.java), "initialToolValue", FilterToolPanel.TOOL_ID)
        }
        val menu = editor.stateHandler[UiStateMenu::class]
        assertEquals(FilterToolPanel.TOOL_ID, menu.currentToolId)

        // Cancelling an initial tool returns to the main menu and keeps the editor open.
        menu.notifyCancelClicked()
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
    }

    @Test
    fun singleToolOpensAloneAndClosingItEndsTheEditor() {
        val editor = EditorTesting.startEditor {
            // Adds the filter tool to the list; the test expects the editor to treat it as a
            // single-tool list.
            it.getSettingsModel(UiConfigMainMenu::class.java).toolList
                .add(ToolPanelItem(FilterToolPanel.TOOL_ID, FilterToolConfig.title, ImageSource.create(IconResources.toolFilter)))
        }
        assertEquals(FilterToolPanel.TOOL_ID, editor.stateHandler[UiStateMenu::class].currentToolId)
        assertNull(editor.findViewById(R.id.quickOptionList)) // no main menu under the single tool (the filter panel has an option list of its own)

        // Back here ends the editor itself, with RESULT_CANCELED.
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }
}
