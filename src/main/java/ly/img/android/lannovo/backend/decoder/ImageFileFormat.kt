package ly.img.android.lannovo.backend.decoder

/** The file format of an image source, read from its header. */
enum class ImageFileFormat(val mimeType: String?) {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    WEBP("image/webp"),
    UNSUPPORTED(null);

    companion object {
        @JvmStatic
        fun fromMimeType(mimeType: String?): ImageFileFormat = values().firstOrNull { it.mimeType != null && it.mimeType == mimeType } ?: UNSUPPORTED
    }
}
