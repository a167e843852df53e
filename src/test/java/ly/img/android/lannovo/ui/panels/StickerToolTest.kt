package ly.img.android.lannovo.ui.panels

import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StickerToolTest {
    companion object {
        /** Clicks the item at [position] of the list [id] in the open tool. */
        fun click(editor: PhotoEditorActivity, id: Int, position: Int) {
            val list = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(id)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            EditorTesting.idle()
        }

        /** The editor with the sticker tool opened from the main menu. */
        fun openStickerTool(): PhotoEditorActivity {
            val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
            val tools = editor.stateHandler[UiConfigMainMenu::class].toolList.map { it.getToolId() }
            click(editor, R.id.optionList, tools.indexOf(StickerOptionToolPanel.SELECTION_TOOL_ID))
            return editor
        }

        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!condition() && System.currentTimeMillis() < end) { Thread.sleep(10); EditorTesting.idle() }
        }
    }

    @Test
    fun addSticker() {
        val editor = openStickerTool()
        val menu = editor.stateHandler[UiStateMenu::class]
        val layers = editor.stateHandler[LayerListSettings::class]
        assertEquals(StickerOptionToolPanel.SELECTION_TOOL_ID, menu.currentToolId)
        click(editor, R.id.optionList, 1) // the shapes category
        click(editor, R.id.sticker_grid_list, 1) // its second sticker
        val sticker = layers.selectedLayer as ImageStickerLayerSettings
        assertEquals(listOf(sticker), layers.getLayerSettingsList())
        assertEquals("imgly_sticker_heart", sticker.stickerConfig!!.id)
        assertEquals(StickerOptionToolPanel.TOOL_ID, menu.currentToolId)

        click(editor, R.id.optionList, 0) // replace (duration, the first option, is for videos only)
        assertEquals(StickerOptionToolPanel.SELECTION_TOOL_ID, menu.currentToolId)
        click(editor, R.id.sticker_grid_list, 2)
        waitFor { sticker.stickerConfig!!.id != "imgly_sticker_heart" }
        assertEquals("imgly_sticker_box", sticker.stickerConfig!!.id)
        assertEquals(listOf(sticker), layers.getLayerSettingsList())
    }
}
