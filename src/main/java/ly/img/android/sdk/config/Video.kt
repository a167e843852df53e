package ly.img.android.sdk.config

/**
 * Options of an exported video.
 */
class Video {
    /** The bit rate in bits per second. */
    var bitRate: Number? = null
    var codec: VideoCodec? = null
    var format: VideoFormat? = null
}
