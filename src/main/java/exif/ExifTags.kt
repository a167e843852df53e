package exif

/** EXIF tags the editor writes. */
object ExifTags {
    /** A tag of the first image directory (IFD0) with its TIFF id; every one here is a SHORT. */
    enum class Tag(val id: Int) {
        ORIENTATION(0x0112),
    }
}
