package output

/** Where an export is written. */
enum class OutputType {
    /** A new temporary file. */
    TEMP,

    /** A new entry in the device's picture gallery. */
    GALLERY_URI,

    /** The Uri the user set. */
    USER_URI,
}
