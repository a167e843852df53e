/*
 * Maps the two export containers to their mime types; forValue reverses toValue, so "video/mp4"
 * gives VIDEO_MP4, and any other string throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

/** Container of an exported video, by its mime type. */
enum class VideoFormat(private val serialName: String) {
    VIDEO_MP4("video/mp4"),
    VIDEO_QUICKTIME("video/quicktime");

    fun toValue(): String {
        return serialName
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): VideoFormat =
            values().firstOrNull { it.serialName == value } ?: throw IOException("Cannot deserialize VideoFormat")
    }
}
