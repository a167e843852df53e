/*
 * Pairs each sticker option with its lower-case serialized string, such as "removebackground" for
 * REMOVE_BACKGROUND; forValue reverses toValue by a linear search over values().
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Specifies the options that are available for a selected sticker.
 */
enum class StickerAction(private val serialValue: String) {
    BRIGHTNESS("brightness"),
    COLOR("color"),
    CONTRAST("contrast"),
    DURATION("duration"),
    OPACITY("opacity"),
    REMOVE_BACKGROUND("removebackground"),
    REPLACE("replace"),
    SATURATION("saturation"),
    STRAIGHTEN("straighten");

    fun toValue(): String = serialValue

    companion object {
        /**
         * Any string outside the nine listed ones, including differently cased ones, throws
         * IOException.
         */
        @JvmStatic @Throws(IOException::class) fun forValue(value: String): StickerAction =
            values().firstOrNull { it.serialValue == value } ?: throw IOException("Cannot deserialize StickerAction")
    }
}
