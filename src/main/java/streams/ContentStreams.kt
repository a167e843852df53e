package streams

import android.content.ContentResolver
import android.net.Uri
import appcontext.ContextHolder
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

/** Output streams to file and content Uris. */
object ContentStreams {
    /** A stream that writes [uri]'s content from the start. */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun openOutputStream(uri: Uri): OutputStream =
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            FileOutputStream(File(uri.path!!))
        } else {
            ContextHolder.getContext().contentResolver.openOutputStream(uri, "wt") ?: throw FileNotFoundException("can't write $uri")
        }
}
