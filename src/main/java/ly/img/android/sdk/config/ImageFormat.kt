/*
 * Maps each exported-image format to and from its mime-type string; ConfigLoader reaches forValue
 * by reflection when a configured string fills an ImageFormat field.
 */
package ly.img.android.sdk.config

import java.io.IOException

/** Format of an exported image, by its mime type. */
enum class ImageFormat(private val serialName: String) {
    IMAGE_PNG("image/png"),
    IMAGE_JPEG("image/jpeg"),
    IMAGE_TIFF("image/tiff"),
    IMAGE_HEIF("image/heif");

    fun toValue(): String {
        return serialName
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "image/PNG" throws IOException instead of
         * giving IMAGE_PNG.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ImageFormat =
            values().firstOrNull { it.serialName == value } ?: throw IOException("Cannot deserialize ImageFormat")
    }
}
