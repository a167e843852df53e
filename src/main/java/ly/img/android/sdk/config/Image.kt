package ly.img.android.sdk.config

/**
 * Options of an exported image.
 */
class Image {
    /** The JPEG quality, 0..1. */
    var quality: Number? = null
    var format: ImageFormat? = null
}
