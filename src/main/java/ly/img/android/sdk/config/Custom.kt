/*
 * Turns a raw map of theme names to property maps into typed Theme objects, which are kept in
 * themes. One reader, held by the companion, is shared for all parsing.
 */
package ly.img.android.sdk.config

/**
 * Wrapper Class to deserialize and store custom theme definitions
 */
class Custom {
    var themes: MutableMap<String, Theme> = mutableMapOf()

    fun parseRaw(values: Map<String, Map<String, Any>?>) {
        // Each parse replaces any themes from an earlier parse.
        themes.clear()

        values.forEach { (key, value) ->
            themes[key] = themeReader.readObjectMap(value)
        }
    }

    companion object {
        private val themeReader: ConfigLoader.ObjectReader<Theme> = ConfigLoader.ObjectReader(
            Theme::class.java
        )

        val reader: ConfigLoader.ObjectReader<Theme>
            get() = themeReader
    }
}
