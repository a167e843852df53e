/*
 * Robolectric tests of GalleryButton loading the newest gallery image. The nested Media provider
 * is registered under the MediaStore authority and answers every query from a companion list
 * shared across instances. button() fills that list with two JPEGs that carry EXIF orientations,
 * sets the static enable flag and optionally grants READ_MEDIA_IMAGES. It then attaches the button
 * and polls for its drawable. The tests check the image shown and the view rotation, or that
 * nothing loads.
 */
package ly.img.android.lannovo.ui.activity.widgets.buttons

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import appcontext.ContextHolder
import ly.img.android.lannovo.ui.activity.EditorTesting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryButtonTest {
    /** The media store: two images under DCIM, (id, path, date taken); it sorts by the order asked for. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the uri, selection and args, and sorts by the date at index 2. It reverses when
         * the order ends in DESC, so a DESC query gets id 2 (date 2000) first. Rows are added by
         * position, so each value pairs with the projection's column at the same position.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            val sorted = rows.sortedBy { it[2] as Long }.let { if (sortOrder?.endsWith("DESC") == true) it.reversed() else it }
            return MatrixCursor(projection).apply { sorted.forEach { addRow(it) } }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Static and shared by every provider instance, so button() clears it before adding
             * rows.
             */
            val rows = ArrayList<Array<Any>>()
        }
    }

    /**
     * Writes a solid-colour JPEG at quality 95, then stamps its EXIF orientation tag, and returns
     * the file path.
     */
    private fun image(dir: File, name: String, width: Int, height: Int, color: Int, orientation: Int): String {
        val file = File(dir, name)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
        return file.path
    }

    private fun button(granted: Boolean, enabled: Boolean = true): GalleryButton {
        // The flag is static, so it is set before the button is made; it stays set for later
        // tests.
        GalleryButton.loadLastImageEnabled = enabled
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextHolder.setContext(activity)
        if (granted) shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val dcim = Files.createTempDirectory("DCIM").toFile()
        // Drops rows left by an earlier test.
        Media.rows.clear()
        Media.rows += arrayOf<Any>(1L, image(dcim, "old.jpg", 30, 30, Color.BLUE, ExifInterface.ORIENTATION_NORMAL), 1000L)
        // new.jpg has the later date, so it is the newest, and it is marked as turned 90 degrees.
        Media.rows += arrayOf<Any>(2L, image(dcim, "new.jpg", 40, 20, Color.RED, ExifInterface.ORIENTATION_ROTATE_90), 2000L)
        // The provider must be registered before the button starts loading.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        val button = GalleryButton(activity).also { activity.setContentView(it) }
        // The loader runs on a thread of its own and waits for the main thread twice; without the permission or the flag none may start.
        repeat(if (granted && enabled) 1000 else 100) { if (button.drawable == null) { EditorTesting.idle(); Thread.sleep(10) } }
        return button
    }

    @Test
    fun showsTheNewestImageTurnedByItsExif() {
        val button = button(granted = true)
        // The bitmap keeps its stored 40 × 20 size; the turn shows up as the view's rotation
        // instead.
        val shown = (button.drawable as BitmapDrawable).bitmap
        assertEquals(40, shown.width)
        val pixel = shown.getPixel(20, 10)
        // The thresholds leave room for JPEG changes to pure red.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60)
        // EXIF ROTATE_90 becomes a view rotation of 90 degrees.
        assertEquals(90f, button.rotation)
    }

    @Test
    fun withoutPermissionStaysEmpty() {
        val button = button(granted = false)
        assertNull(button.drawable)
        assertEquals(0f, button.rotation)
    }

    @Test
    fun disabledStaysEmpty() {
        val button = button(granted = true, enabled = false)
        assertNull(button.drawable)
        assertEquals(0f, button.rotation)
    }
}
