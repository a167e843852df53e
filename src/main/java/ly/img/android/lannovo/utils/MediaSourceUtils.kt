package ly.img.android.lannovo.utils

import android.net.Uri
import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/** Media sources of the editor's session. */
object MediaSourceUtils {
    /** The video at [uri] (a library clip or a picked file). */
    @JvmStatic
    fun createVideoSource(@Suppress("UNUSED_PARAMETER") stateHandler: StateHandler, uri: Uri) = VideoSource(uri)
}
