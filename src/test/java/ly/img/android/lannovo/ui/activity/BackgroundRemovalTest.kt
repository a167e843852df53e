/*
 * Clicking the main editor's quick option with id 4 should only show the
 * unsupported-background-removal toast. The settings must stay unchanged, and the main tool must
 * stay current.
 */
package ly.img.android.lannovo.ui.activity

import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import resources.R

@RunWith(RobolectricTestRunner::class)
class BackgroundRemovalTest {
    @Test
    fun removeBackgroundTellsItIsUnsupported() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val quickOptions = editor.findViewById<RecyclerView>(R.id.quickOptionList)
        val adapter = quickOptions.adapter as ItemListAdapter
        // Scans the adapter for the item with id 4; `first` throws if there is none.
        val position = (0 until adapter.itemCount).first { (adapter.getItemAt(it) as? AbstractOptionItem)?.getId() == 4 }

        quickOptions.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        EditorTesting.idle()

        assertEquals(editor.getString(R.string.editor_bg_removal_unsupported), ShadowToast.getTextOfLatestToast())
        assertFalse(editor.stateHandler.hasChanges(false))
        assertEquals(UiStateMenu.MAIN_TOOL_ID, editor.stateHandler[UiStateMenu::class].currentToolId)
    }
}
