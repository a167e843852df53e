package dimension

/** A size in pixels. */
data class ImageSize(val width: Int, val height: Int) {
    fun isEmpty(): Boolean = width <= 0 || height <= 0
}
