/*
 * Names the actions offered on the canvas while drawing, as read by Brush.canvasActions, and maps
 * each to and from its lowercase string form.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Specifies the list of actions that are available while drawing.
 */
enum class BrushCanvasAction {
    BRINGTOFRONT,
    DELETE,
    REDO,
    UNDO;

    fun toValue(): String = when (this) {
        BRINGTOFRONT -> "bringtofront"
        DELETE       -> "delete"
        REDO         -> "redo"
        UNDO         -> "undo"
    }

    companion object {
        /**
         * Exact, case-sensitive match; "bring_to_front" throws IOException, unlike
         * CanvasAction.forValue.
         */
        @JvmStatic @Throws(IOException::class) fun forValue(value: String): BrushCanvasAction = when (value) {
            "bringtofront" -> BRINGTOFRONT
            "delete"       -> DELETE
            "redo"         -> REDO
            "undo"         -> UNDO
            else           -> throw IOException("Cannot deserialize BrushCanvasAction")
        }
    }
}
