package ly.img.android.lannovo.utils

import android.net.Uri
import appcontext.ContextHolder
import java.io.IOException
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/** Picked media Uris as the editor can read them. */
object UriResolver {
    /** [uri] if its content can be opened, else null. */
    @JvmStatic
    fun resolveUri(@Suppress("UNUSED_PARAMETER") stateHandler: StateHandler, uri: Uri): Uri? = try {
        ContextHolder.getContext().contentResolver.openInputStream(uri)?.use { uri }
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    }
}
