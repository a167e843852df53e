/*
 * Names canvas actions, each carrying its serialized string, and parses strings back into them.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Specifies the actions that are available on the canvas.
 */
enum class CanvasAction(private val serialValue: String) {
    ADD("add"),
    BRINGTOFRONT("bringtofront"),
    DELETE("delete"),
    FLIP("flip"),
    INVERT("invert"),
    REDO("redo"),
    UNDO("undo"),
    PLAY_PAUSE("playpause"),
    SOUND_ON_OFF("soundonoff");

    fun toValue(): String = serialValue

    companion object {
        /**
         * Tries an exact match on the stored string first, then retries with underscores removed,
         * so "sound_on_off" becomes "soundonoff" and yields SOUND_ON_OFF; a string matching
         * neither pass throws IOException.
         */
        @JvmStatic @Throws(IOException::class) fun forValue(value: String): CanvasAction {
            values().forEach {
                if (it.serialValue == value) {
                    return it
                }
            }
            values().forEach {
                if (it.serialValue == value.replace("_", "")) {
                    return it
                }
            }
            throw IOException("Cannot deserialize CanvasAction")
        }
    }
}
