package core

import android.net.Uri
import android.webkit.MimeTypeMap
import appcontext.ContextHolder

/** The kind of media a Uri holds, from its MIME type (the content resolver's, else its file extension's). */
enum class MediaType {
    IMAGE, VIDEO, AUDIO, UNKNOWN;

    companion object {
        @JvmStatic
        fun getMediaType(uri: Uri): MediaType {
            val type = ContextHolder.getContext().contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
            return when (type?.substringBefore('/')) {
                "image" -> IMAGE
                "video" -> VIDEO
                "audio" -> AUDIO
                else -> UNKNOWN
            }
        }
    }
}
