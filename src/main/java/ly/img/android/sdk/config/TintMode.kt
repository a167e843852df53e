/*
 * Names four tint modes and converts each to and from a lowercase string; forValue accepts exactly
 * the strings that toValue produces and throws IOException for anything else, such as "Solid".
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class TintMode {
  NONE,

  SOLID,

  COLORIZED,

  ADJUSTMENTS;
  public fun toValue(): String = when (this) {
    NONE -> "none"
    SOLID -> "solid"
    COLORIZED -> "colorized"
    ADJUSTMENTS -> "adjustments"
  }

  public companion object {
    @JvmStatic
    @Throws(IOException::class)
    public fun forValue(value: String): TintMode = when (value) {
      "none" -> NONE
      "solid" -> SOLID
      "colorized" -> COLORIZED
      "adjustments" -> ADJUSTMENTS
      else -> throw IOException("Cannot deserialize TintMode")
    }
  }
}
