package ly.img.android.lannovo.utils

import android.content.Intent
import android.net.Uri
import appcontext.ContextHolder

/** Uri helpers. */
object UriUtils {
    /** Gives up a persisted read grant on [uri], if the app holds one. */
    @JvmStatic
    fun release(uri: Uri) {
        val resolver = ContextHolder.getContext().contentResolver
        if (resolver.persistedUriPermissions.any { it.uri == uri && it.isReadPermission }) {
            resolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
