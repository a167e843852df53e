package ly.img.android.lannovo.backend.model.state

import android.util.Size
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/**
 * The loading state of the editor's source.
 */
open class LoadState : ImglyState() {

    /** What kind of source LoadSettings names. */
    enum class SourceType { UNKNOWN, IMAGE, VIDEO, BROKEN }

    var sourceType = SourceType.UNKNOWN
        private set
    private var imageSource: ImageSource? = null

    /** Size of the loaded image (a video's frame size) in pixels, 0 x 0 before loading. */
    @get:JvmName("imageSizeOfSource")
    var imageSize = Size(0, 0)
        private set

    /** [imageSize] in the form the layers read it. */
    fun getImageSize(): media.ImageSize = media.ImageSize(imageSize.width, imageSize.height)

    fun getImageSource(): ImageSource? = imageSource

    /** Reads the source LoadSettings names: its kind and size ("LoadState.SOURCE_INFO"). */
    fun loadSource() {
        val uri = getStateModel(LoadSettings::class.java).sourceUri
        val source = uri?.let { ImageSource.create(it) }
        imageSource = source
        imageSize = source?.size ?: Size(0, 0)
        // A source that is no image is taken as a video if its metadata gives a duration.
        if (videoSource == null && imageSize.width <= 0) videoSource = uri?.let(::VideoSource)?.takeIf { it.fetchFormatInfo() != null }
        videoSource?.fetchFormatInfo()?.let { imageSize = it.size }
        sourceType = when {
            videoSource != null -> SourceType.VIDEO
            uri == null -> SourceType.UNKNOWN
            imageSize.width > 0 && imageSize.height > 0 -> SourceType.IMAGE
            else -> SourceType.BROKEN
        }
        dispatchEvent("LoadState.SOURCE_INFO")
        if (sourceType == SourceType.BROKEN) dispatchEvent("LoadState.SOURCE_IS_BROKEN")
    }

    /** True until the source has been read. */
    val isLoading: Boolean
        get() = sourceType == SourceType.UNKNOWN

    /** The loaded video, null for an image source (set by [loadSource]). */
    var videoSource: VideoSource? = null
}
