package ly.img.android.sdk.config

import java.io.IOException

/**
 * Specifies the actions that are available on the canvas of a sticker or text.
 */
enum class StickerCanvasAction(private val serialValue: String) {
    ADD("add"),
    BRINGTOFRONT("bringtofront"),
    DELETE("delete"),
    FLIP("flip"),
    REDO("redo"),
    UNDO("undo");

    fun toValue(): String = serialValue

    companion object {
        @JvmStatic @Throws(IOException::class) fun forValue(value: String): StickerCanvasAction =
            values().firstOrNull { it.serialValue == value } ?: throw IOException("Cannot deserialize StickerCanvasAction")
    }
}
