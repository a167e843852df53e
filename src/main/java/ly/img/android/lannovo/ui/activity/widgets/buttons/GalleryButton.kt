package ly.img.android.lannovo.ui.activity.widgets.buttons

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import appcontext.ContextHolder
import java.io.File
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.ExifUtils
import ly.img.android.lannovo.utils.ThreadUtils
import permissions.PermissionRequest

/**
 * Shows the latest image of the DCIM folder from the media store, rotated as the image is stored.
 * @see ExifUtils.getRotation
 */
class GalleryButton
/**
 * @param context      the base context object
 * @param attrs        the xml attribute set
 * @param defStyleAttr the style ref
 */
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageButton(context, attrs, defStyleAttr), PermissionRequest.Callback {

    // System.identityHashCode(null) is 0, so every instance names its thread "LoadLastImage0".
    val loadLastImage: ThreadUtils.NamedRunnable = LastImageLoader("LoadLastImage" + System.identityHashCode(null), this)

    init {
        // Loading runs only while the flag is true. post defers the check to the UI thread after
        // construction.
        if (loadLastImageEnabled) {
            post { checkPermissionAndLoad() }
        }
    }

    override fun permissionDenied() {
    }

    override fun permissionGranted() {
        post({ loadLastImage.start() })
    }

    private fun checkPermissionAndLoad() {
        val readPermission: String =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                // From API 33 (TIRAMISU) image reads need READ_MEDIA_IMAGES. Older versions use
                // READ_EXTERNAL_STORAGE.
                Manifest.permission.READ_MEDIA_IMAGES else
                Manifest.permission.READ_EXTERNAL_STORAGE

        // Permission is only checked, never requested, so without it the button stays empty.
        if (PermissionRequest.hasAllPermissions(context, arrayOf(readPermission))) {
            permissionGranted()
        }
    }

    class LastImageLoader(threadName: String, private val button: GalleryButton) : ThreadUtils.NamedRunnable(threadName) {

        override fun run() {
            // The background thread waits for the main thread to read the width, which is then the
            // target size for decodeFile.
            val width: Int = ThreadUtils.runOnMainThreadSync {
                button.measuredWidth
            }

            // The cursor should iterate by date
            val orderBy = "${getDateColumn()} DESC"
            // Column order matters: index 1 must stay DATA, the file path read below.
            val projection: Array<String> = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, getDateColumn())


            var bitmap: Bitmap? = null
            var rotation = 0f

            // IMPLEMENTATION of finding the latest photo from the media store
            ContextHolder.getContext().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy)?.use { imageCursor ->
                if (imageCursor.count > 0) {

                    imageCursor.moveToFirst()
                    // Cycle trough images
                    do {
                        val path = imageCursor.getString(1)
                        // Read for every row visited, so if no row matches, the last row's
                        // rotation is still applied.
                        rotation = ExifUtils.getRotation(path)

                        // Rows come newest first, so the first existing file under a DCIM path is
                        // the latest image.
                        if (path.contains("DCIM") && File(path).exists()) {
                            bitmap = BitmapConstants.decodeFile(path, width, true)
                            break
                        }
                    } while (imageCursor.moveToNext())
                }
            }

            // Always runs, so a null bitmap clears the image when nothing was found.
            ThreadUtils.runOnMainThreadSync {
                button.setImageBitmap(bitmap)
                button.rotation = rotation
            }
        }

    }

    companion object {

        @JvmField
        var loadLastImageEnabled = false
        private val DATE_TAKEN_COLUMN = "datetaken"

        @JvmStatic
        fun getDateColumn(): String {
            return DATE_TAKEN_COLUMN
        }
    }
}
