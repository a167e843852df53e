/*
 * Lists the trim modes along with the config strings they serialize to.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ForceTrimMode(private val serialName: String) {
    ALWAYS("always"),
    SILENT("silent"),
    IF_NEEDED("ifneeded");

    fun toValue(): String {
        return serialName
    }

    companion object {
        /**
         * Tries the exact name first, then the name with underscores removed, so "if_needed"
         * resolves to IF_NEEDED. Any other string throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ForceTrimMode =
            values().firstOrNull { it.serialName == value }
                ?: values().firstOrNull { it.serialName == value.replace("_", "") }
                ?: throw IOException("Cannot deserialize ForceTrimMode")
    }
}
