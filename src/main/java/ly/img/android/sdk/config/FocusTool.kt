/*
 * Lists the focus tool kinds and converts each one to and from its lowercase config string.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FocusTool {
    GAUSSIAN,
    LINEAR,
    MIRRORED,
    NONE,
    RADIAL;

    fun toValue(): String {
        return when (this) {
            GAUSSIAN -> "gaussian"
            LINEAR -> "linear"
            MIRRORED -> "mirrored"
            NONE -> "none"
            RADIAL -> "radial"
        }
    }


    companion object {
        /**
         * Only the exact strings produced by toValue are accepted, so forValue(x.toValue())
         * returns x. Anything else throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FocusTool = when (value) {
            "gaussian" -> GAUSSIAN
            "linear" -> LINEAR
            "mirrored" -> MIRRORED
            "none" -> NONE
            "radial" -> RADIAL
            else -> throw IOException("Cannot deserialize FocusTool")
        }
    }
}
