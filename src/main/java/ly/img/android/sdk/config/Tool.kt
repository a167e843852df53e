/*
 * Names the editor tools and converts each to and from its lowercase string through two
 * hand-written when tables. A new constant needs a branch in both: the compiler enforces only the
 * exhaustive toValue table, while forValue would send the new string to its IOException branch.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class Tool {
  ADJUSTMENT,

  BRUSH,

  FILTER,

  FOCUS,

  FRAME,

  OVERLAY,

  STICKER,

  TEXT,

  OBVILIX,

  TRANSFORM,

  TRIM,

  COMPOSITION,

  AUDIO;
  public fun toValue(): String = when (this) {
    ADJUSTMENT -> "adjustment"
    BRUSH -> "brush"
    FILTER -> "filter"
    FOCUS -> "focus"
    FRAME -> "frame"
    OVERLAY -> "overlay"
    STICKER -> "sticker"
    TEXT -> "text"
    OBVILIX -> "obvilix"
    TRANSFORM -> "transform"
    TRIM -> "trim"
    COMPOSITION -> "composition"
    AUDIO -> "audio"
  }

  public companion object {
    @JvmStatic
    @Throws(IOException::class)
    public fun forValue(value: String): Tool = when (value) {
      "adjustment" -> ADJUSTMENT
      "brush" -> BRUSH
      "filter" -> FILTER
      "focus" -> FOCUS
      "frame" -> FRAME
      "overlay" -> OVERLAY
      "sticker" -> STICKER
      "text" -> TEXT
      "obvilix" -> OBVILIX
      "transform" -> TRANSFORM
      "trim" -> TRIM
      "composition" -> COMPOSITION
      "audio" -> AUDIO
      else -> throw IOException("Cannot deserialize Tool")
    }
  }
}
