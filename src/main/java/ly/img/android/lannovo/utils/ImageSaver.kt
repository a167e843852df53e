package ly.img.android.lannovo.utils

import android.app.Activity
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import appcontext.ContextHolder
import output.ImageFormat

/** Makes gallery entries for exports. */
object ImageSaver {
    /**
     * Makes a pending gallery entry "[name][extension]" in the pictures folder [folder] and gives its Uri
     * (null if the gallery refused) to [callback]; [finalizeGalleryUri] publishes it once it is written.
     */
    @JvmStatic
    fun createGalleryUri(activity: Activity, format: ImageFormat, folder: String, name: String, callback: (Uri?) -> Unit) {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name + format.getExtension())
            put(MediaStore.MediaColumns.MIME_TYPE, format.mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + if (folder.isEmpty()) "" else "/$folder")
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val collection = if (format.mimeType.startsWith("video/")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        callback(activity.contentResolver.insert(collection, values))
    }

    /** Publishes a gallery entry made by [createGalleryUri]. */
    @JvmStatic
    fun finalizeGalleryUri(uri: Uri) {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
        ContextHolder.getContext().contentResolver.update(uri, values, null, null)
    }
}
