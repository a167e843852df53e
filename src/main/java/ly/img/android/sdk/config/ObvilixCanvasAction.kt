/*
 * Lists the ObviLix canvas actions and maps each to and from its lowercase string; forValue
 * inverts toValue and throws IOException for any other string, including ones that differ only in
 * case.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class ObvilixCanvasAction {
  ADD,

  BRINGTOFRONT,

  DELETE,

  INVERT,

  REDO,

  UNDO;
  public fun toValue(): String = when (this) {
    ADD -> "add"
    BRINGTOFRONT -> "bringtofront"
    DELETE -> "delete"
    INVERT -> "invert"
    REDO -> "redo"
    UNDO -> "undo"
  }

  public companion object {
    @JvmStatic
    @Throws(IOException::class)
    public fun forValue(value: String): ObvilixCanvasAction = when (value) {
      "add" -> ADD
      "bringtofront" -> BRINGTOFRONT
      "delete" -> DELETE
      "invert" -> INVERT
      "redo" -> REDO
      "undo" -> UNDO
      else -> throw IOException("Cannot deserialize ObvilixCanvasAction")
    }
  }
}
