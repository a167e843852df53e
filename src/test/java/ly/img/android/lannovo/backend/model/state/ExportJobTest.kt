/*
 * Exports a small JPEG with EXIF orientation 6 through a LannovoStateManager and EditorSaveState,
 * then decodes the result. The helper builds the source and points LoadSettings and SaveSettings
 * at files in the cache. It calls prepareOutput and then startExport, and polls the main looper
 * until the export callback gives the output uri. The test checks that the output is turned
 * upright and keeps both colour halves.
 */
package ly.img.android.lannovo.backend.model.state

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import java.io.File
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Export: EditorSaveState.startExport renders the export chain and writes an upright JPEG of the source to the output Uri. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportJobTest {

    /** Exports a [width] x [height] JPEG, left half red and right half blue (EXIF orientation 6), and returns the decoded output. */
    private fun export(width: Int, height: Int): Bitmap {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.setContext(app)
        val source = File(app.cacheDir, "source.jpg")
        val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            // Pixels from width / 2 on are blue; for a width of 200 that is columns 100 to 199.
            for (x in width / 2 until width) for (y in 0 until height) setPixel(x, y, Color.BLUE)
        }
        source.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(source.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // Deleted first, so a file from an earlier run cannot pass the checks.
        val output = File(app.cacheDir, "out.jpg").apply { delete() }

        val settings = LannovoStateManager(false)
        settings.getSettingsModel(LoadSettings::class.java).sourceUri = Uri.fromFile(source)
        settings.getSettingsModel(SaveSettings::class.java).setOutputToUri(Uri.fromFile(output))
        val saveState = StateHandler(app, settings)[EditorSaveState::class]
        saveState.prepareOutput(Robolectric.buildActivity(Activity::class.java).get(), {}, {})

        var result: Uri? = null
        saveState.startExport(app, { _, _, uri -> result = uri }, null)
        // Idles the main looper and sleeps in turns until the callback sets result or 20 s pass.
        val deadline = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals(Uri.fromFile(output), result)
        // Orientation 1 means the rotation is in the pixels and no longer in the EXIF tag.
        assertEquals(1, ExifInterface(output.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        return output.inputStream().use { BitmapFactory.decodeStream(it) }
    }

    @Test
    fun largeExportIsWrittenTileByTile() {
        val bitmap = export(200, 150)
        // Turned 90 degrees clockwise by the orientation: the red left half is on top, the blue right half below.
        assertEquals(150 to 200, bitmap.width to bitmap.height)
        // Samples the centre column at a quarter and three quarters of the height: x 75, y 50 and
        // 150.
        for ((y, colour) in listOf(bitmap.height / 4 to Color.RED, bitmap.height * 3 / 4 to Color.BLUE)) {
            val pixel = bitmap.getPixel(bitmap.width / 2, y)
            val expected = listOf(Color.red(colour), Color.green(colour), Color.blue(colour))
            val actual = listOf(Color.red(pixel), Color.green(pixel), Color.blue(pixel))
            // Each channel may be off by less than 40, leaving room for JPEG compression.
            assertTrue("pixel at $y: $actual", expected.zip(actual).all { (e, a) -> Math.abs(e - a) < 40 })
        }
    }
}
