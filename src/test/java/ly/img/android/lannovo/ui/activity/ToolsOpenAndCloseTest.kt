/*
 * Checks that a tool opened from the main menu returns to the main menu on cancel, on accept and
 * on back, and whether a value changed while it was open is kept. It also checks that asking the
 * menu list to show an item scrolls that item into view. The local open() helper clicks the third
 * menu entry, checks that it is the adjustment tool with the expected label, and sets brightness
 * to 0.5, so each close path starts from the same change.
 */
package ly.img.android.lannovo.ui.activity

import adjustment.AdjustmentToolConfig
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.AdjustmentToolPanel
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolsOpenAndCloseTest {
    @Test
    fun toolsOpenAndClose() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val menu = editor.stateHandler[UiStateMenu::class]
        val adjustment = editor.stateHandler[ColorAdjustmentSettings::class]
        val tools = editor.findViewById<RecyclerView>(R.id.optionList)
        fun open() {
            // Position 2 is taken to be the adjustment tool, and the assertion right after it
            // fails if the menu order changes.
            tools.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            assertEquals(AdjustmentToolPanel.TOOL_ID, menu.currentToolId)
            assertEquals(editor.getString(AdjustmentToolConfig.title), menu.currentTool.toolView.findViewById<TextView>(R.id.label).text.toString())
            adjustment.brightness = 0.5f
        }

        open()
        editor.findViewById<View>(R.id.toolCancel).performClick()
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
        // Cancel restores the brightness the tool was opened with, 0.
        assertEquals(0f, adjustment.brightness, 0f)

        open()
        editor.findViewById<View>(R.id.toolAccept).performClick()
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
        assertEquals(0.5f, adjustment.brightness, 0f)

        open()
        // Back acts like accept here, so the 0.5 set while the tool was open is kept.
        editor.onBackPressed()
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
        assertEquals(0.5f, adjustment.brightness, 0f)

        // An unknown tool id opens nothing and leaves the main menu current.
        menu.openTool("imgly_tool_unknown")
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
    }

    @Test
    fun menuListBringsAToolOutOfViewIntoView() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val list = editor.findViewById<HorizontalListView>(R.id.optionList)
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList
        val layout = list.linearLayoutManager

        // Without scrolling forward, a tool out of view is brought into view itself.
        list.scrollToPosition(tools.size - 1)
        EditorTesting.idle()
        // Because the list was first scrolled to its last tool, tool 2 starts out of view.
        list.scrollItemToVisibleArea(tools[2], false, false)
        EditorTesting.idle()
        // Position 2 must lie between the first and last visible positions, and the message shows
        // that visible range if it does not.
        assertTrue("${layout.findFirstVisibleItemPosition()}..${layout.findLastVisibleItemPosition()}", 2 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())
    }
}
