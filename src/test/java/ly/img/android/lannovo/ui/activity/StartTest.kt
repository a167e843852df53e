/*
 * Robolectric tests that start the editor from the launcher and check what it opens with. Each
 * test builds a launcher intent through EditorTesting, follows it into the editor activity, and
 * then reads state models from the editor's stateHandler and views by id. The first test uses a
 * generated image and checks the load state, the title bar and the main-menu tool list. The second
 * uses a missing file and checks the error popup, and that confirming it ends the activity as
 * cancelled.
 */
package ly.img.android.lannovo.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import product.Product
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun launcherOpensTheEditorOnTheImage() {
        // The generated 64×48 JPEG has known dimensions, so the size assertion below can compare
        // against exactly these numbers.
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(EditorTesting.jpeg(64, 48)))
        assertEquals(Product.LANNOVO, editor.stateHandler.product)
        val loadState = editor.stateHandler[LoadState::class]
        assertEquals(LoadState.SourceType.IMAGE, loadState.sourceType)
        assertEquals(64 to 48, loadState.imageSize.width to loadState.imageSize.height)

        val titleBar = editor.findViewById<ViewGroup>(R.id.imgly_title_bar)
        assertEquals(View.VISIBLE, titleBar.visibility)
        // The title is read from the first child of the title container, so this breaks if another
        // view is placed before the title text.
        assertEquals(editor.getString(R.string.main_menu_title), (editor.findViewById<ViewGroup>(R.id.titleContainer).getChildAt(0) as TextView).text.toString())

        val tools = editor.findViewById<RecyclerView>(R.id.optionList)
        // The expected ids come from the main-menu config. The next assertion pins both their
        // content and their order, and the adapter's item count must match the size of the same
        // list.
        val expected = editor.stateHandler[UiConfigMainMenu::class].toolList.map { it.getToolId() }
        assertEquals(
            listOf("imgly_tool_transform", "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus", "imgly_tool_sticker_selection", "imgly_tool_text",
                "imgly_tool_text_design", "imgly_tool_overlay", "imgly_tool_frame", "imgly_tool_brush"), expected)
        assertEquals(expected.size, tools.adapter!!.itemCount)
    }

    @Test
    fun unreadableSourceShowsTheErrorAlertWhoseConfirmCloses() {
        // The path names a file the test never creates, so loading fails and the source type
        // becomes BROKEN.
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(java.io.File("target/missing.jpg")))
        assertEquals(LoadState.SourceType.BROKEN, editor.stateHandler[LoadState::class].sourceType)
        assertEquals(editor.getString(R.string.something_went_wrong_title), editor.findViewById<TextView>(R.id.popupTitle).text.toString())
        editor.findViewById<View>(R.id.popupConfirm).performClick()
        // Confirming the error alert must finish the activity with RESULT_CANCELED, as read from
        // Robolectric's shadow.
        assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(editor).resultCode)
    }
}
