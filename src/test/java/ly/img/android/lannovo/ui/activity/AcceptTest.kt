package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.BitmapFactory
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import resources.R
import sdk.EditorResult

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AcceptTest {
    /** Presses the main menu's save option and waits until the editor finishes with RESULT_OK. */
    private fun accept(editor: PhotoEditorActivity): EditorResult {
        val options = editor.stateHandler[UiConfigMainMenu::class].quickOptionsList
        val save = options.indexOfFirst { it is OptionItem && it.getId() == 0 }
        editor.findViewById<RecyclerView>(R.id.quickOptionList).findViewHolderForAdapterPosition(save)!!.itemView.performClick()
        val deadline = System.currentTimeMillis() + 20_000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            EditorTesting.idle()
            Thread.sleep(5)
        }
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        return EditorResult(shadowOf(editor).resultIntent)
    }

    @Test
    fun acceptExportsTheEditedImage() {
        val image = EditorTesting.jpeg(80, 60)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f

        val result = accept(editor)
        assertEquals(EditorResult.Status.EXPORT_DONE, result.status)
        val written = BitmapFactory.Options()
        editor.contentResolver.openInputStream(result.resultUri!!)!!.use { BitmapFactory.decodeStream(it, null, written)!! }
        assertEquals(listOf(80, 60, "image/jpeg"), listOf(written.outWidth, written.outHeight, written.outMimeType))
    }

    @Test
    fun acceptWithoutChangeReturnsTheSource() {
        val image = EditorTesting.jpeg()
        val result = accept(EditorTesting.followIntoEditor(EditorTesting.launcher(image)))
        assertEquals(EditorResult.Status.DONE_WITHOUT_EXPORT, result.status)
        assertEquals(android.net.Uri.fromFile(image), result.resultUri)
    }
}
