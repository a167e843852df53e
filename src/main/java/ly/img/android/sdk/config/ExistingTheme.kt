/*
 * Maps the three built-in theme choices to and from their lowercase config strings.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ExistingTheme {
    DARK,
    DYNAMIC,
    LIGHT;

    fun toValue(): String {
        return when (this) {
            DARK -> "dark"
            DYNAMIC -> "dynamic"
            LIGHT -> "light"
        }
    }


    companion object {
        /**
         * Matching is exact and case-sensitive, so any other string, such as "Dark", raises
         * IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ExistingTheme = when (value) {
            "dark" -> DARK
            "dynamic" -> DYNAMIC
            "light" -> LIGHT
            else -> throw IOException("Cannot deserialize ExistingTheme")
        }
    }
}
