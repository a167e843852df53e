package output

/** Format of an export; AUTO lets the export state choose from the source. */
enum class ImageFormat(private val extension: String, val mimeType: String) {
    AUTO("", ""),
    IMAGE_JPEG(".jpg", "image/jpeg"),
    IMAGE_PNG(".png", "image/png"),
    VIDEO_MP4(".mp4", "video/mp4"),
    VIDEO_WEBM(".webm", "video/webm");

    /** The file name extension with its dot, e.g. ".jpg". */
    fun getExtension(): String = extension
}
