package ly.img.android.lannovo.backend.decoder

import android.content.ContentResolver
import android.net.Uri
import appcontext.ContextHolder
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/** Opens the content of source Uris. */
object Decoder {
    /** A stream of [uri]'s content; null for no Uri or content that can't be opened. */
    @JvmStatic
    fun getInputStream(uri: Uri?): InputStream? = when {
        uri == null -> null
        uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE -> File(uri.path!!).takeIf { it.isFile }?.let { FileInputStream(it) }
        else -> ContextHolder.getContext().contentResolver.openInputStream(uri)
    }
}
