/*
 * Checks that closing finishes the editor with RESULT_CANCELED and an EditorResult. With no
 * changes it closes at once. After a change it first shows a popup, where cancel keeps the editor
 * and confirm finishes with the edited settings.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.view.View
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import product.Product
import resources.R
import sdk.EditorResult

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CloseTest {
    /**
     * Asserts that the editor is finishing as canceled, then wraps the result intent.
     */
    private fun canceledResult(editor: PhotoEditorActivity): EditorResult {
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        return EditorResult(shadowOf(editor).resultIntent)
    }

    @Test
    fun closeWithoutChangeFinishesCanceled() {
        val image = EditorTesting.jpeg()
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        editor.stateHandler[UiStateMenu::class].notifyCloseClicked()

        val result = canceledResult(editor)
        assertEquals(EditorResult.Status.CANCELED, result.status)
        assertEquals(Product.LANNOVO, result.product)
        // The result carries the source image's Uri.
        assertEquals(android.net.Uri.fromFile(image), result.sourceUri)
        assertEquals(Product.LANNOVO, result.settingsList!!.product)
    }

    @Test
    fun closeAfterChangeAsksFirst() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val menu = editor.stateHandler[UiStateMenu::class]
        // This change makes close ask first.
        editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f

        menu.notifyCloseClicked()
        editor.findViewById<View>(R.id.popupCancel).performClick()
        assertFalse(editor.isFinishing)
        // The cancel button dismisses the popup, so its confirm button is gone.
        assertNull(editor.findViewById(R.id.popupConfirm))

        menu.notifyCloseClicked()
        editor.findViewById<View>(R.id.popupConfirm).performClick()
        // Even a canceled result carries the settings as edited, here brightness 0.5.
        val dump = canceledResult(editor).settingsList!!.getSettingsModel(ColorAdjustmentSettings::class.java)
        assertEquals(0.5f, dump.brightness, 0f)
    }
}
