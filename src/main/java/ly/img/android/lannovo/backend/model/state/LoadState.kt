package ly.img.android.lannovo.backend.model.state

import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/**
 * The loading state of the editor's source.
 */
open class LoadState : ImglyState() {

    /** The loaded video, null for an image source. */
    var videoSource: VideoSource? = null
}
