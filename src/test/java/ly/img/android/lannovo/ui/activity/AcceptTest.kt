/*
 * Drives the editor activity end to end: it opens the editor on an image, optionally changes
 * brightness, clicks the main menu's save option and waits for the activity to finish with
 * RESULT_OK. The returned EditorResult must be an export of the same size and type when something
 * changed. It must be the untouched source uri when nothing did, and a PNG source must keep its
 * alpha.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import java.io.File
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
    /** Opens the editor on [image], makes a change if [change], presses the main menu's save option and waits for the result. */
    private fun accept(image: File, change: Boolean): EditorResult {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        if (change) editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f
        // The save option is found as the OptionItem whose id is 0.
        val save = editor.stateHandler[UiConfigMainMenu::class].quickOptionsList.indexOfFirst { it is OptionItem && it.getId() == 0 }
        // The view holder must already be laid out; the !! fails the test otherwise.
        editor.findViewById<RecyclerView>(R.id.quickOptionList).findViewHolderForAdapterPosition(save)!!.itemView.performClick()
        val deadline = System.currentTimeMillis() + 20_000
        // Idles and sleeps in turns until the editor finishes or 20 s pass; the assertion below
        // then fails on a timeout.
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            EditorTesting.idle()
            Thread.sleep(5)
        }
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        return EditorResult(shadowOf(editor).resultIntent)
    }

    /** The exported image at the result's uri, checked to be EXPORT_DONE of [width] x [height] in [mimeType]. */
    private fun exported(result: EditorResult, width: Int, height: Int, mimeType: String): Bitmap {
        assertEquals(EditorResult.Status.EXPORT_DONE, result.status)
        val options = BitmapFactory.Options()
        // options receives the decoded width, height and MIME type for the check below.
        val bitmap = File(result.resultUri!!.path!!).inputStream().use { BitmapFactory.decodeStream(it, null, options)!! }
        assertEquals(listOf(width, height, mimeType), listOf(options.outWidth, options.outHeight, options.outMimeType))
        return bitmap
    }

    @Test
    fun acceptExportsTheImage() {
        // With brightness changed, the 80 x 60 JPEG comes back exported at 80 x 60 as image/jpeg.
        exported(accept(EditorTesting.jpeg(80, 60), true), 80, 60, "image/jpeg")
    }

    @Test
    fun acceptWithoutChangeReturnsTheSource() {
        val image = EditorTesting.jpeg()
        val result = accept(image, false)
        // With no change there is no export: the result points at the source file itself.
        assertEquals(EditorResult.Status.DONE_WITHOUT_EXPORT, result.status)
        assertEquals(Uri.fromFile(image), result.resultUri)
    }

    @Test
    fun pngSourceIsExportedAsPngKeepingTransparency() {
        val image = File.createTempFile("source", ".png")
        // Half-transparent green, alpha 128, so a lost alpha channel shows in the pixel check.
        val source = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.argb(128, 0, 200, 0)) }
        image.outputStream().use { source.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pixel = exported(accept(image, true), 30, 20, "image/png").getPixel(15, 10)
        val actual = listOf(Color.alpha(pixel), Color.red(pixel), Color.green(pixel), Color.blue(pixel))
        // Each of alpha, red, green and blue may differ by at most 3.
        assertTrue("pixel $actual", listOf(128, 0, 200, 0).zip(actual).all { (e, a) -> Math.abs(e - a) <= 3 })
    }
}
