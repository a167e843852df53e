/*
 * Maps each export codec to the lower-case name it is serialized as; forValue reverses toValue and
 * throws IOException for any other string.
 */
package ly.img.android.sdk.config

import java.io.IOException

/** Codec of an exported video. */
enum class VideoCodec(private val serialName: String) {
    H264("h264"),
    VP8("vp8"),
    HEVC("hevc");

    fun toValue(): String {
        return serialName
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): VideoCodec =
            values().firstOrNull { it.serialName == value } ?: throw IOException("Cannot deserialize VideoCodec")
    }
}
