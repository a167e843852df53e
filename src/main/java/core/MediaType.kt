package core

import android.net.Uri
import appcontext.ContextHolder

/** The kind of media a content or file Uri holds, by its MIME type (content) or its file name's extension. */
enum class MediaType {
    IMAGE, VIDEO, AUDIO, UNKNOWN;

    companion object {
        @JvmStatic
        fun fromUri(uri: Uri?): MediaType {
            if (uri == null) return UNKNOWN
            val mime = if (uri.scheme == "content") ContextHolder.getContext().contentResolver.getType(uri)
            else android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
            return when (mime?.substringBefore('/')) {
                "image" -> IMAGE
                "video" -> VIDEO
                "audio" -> AUDIO
                else -> UNKNOWN
            }
        }
    }
}
