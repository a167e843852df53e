/*
 * Lists the text actions, each holding its lowercase string; forValue scans every constant for an
 * exact match and throws IOException when none matches, so it inverts toValue.
 */
package ly.img.android.sdk.config

import java.io.IOException

public enum class TextAction(private val value: String) {
  ALIGNMENT("alignment"),

  BACKGROUNDCOLOR("backgroundcolor"),

  COLOR("color"),

  FONT("font"),

  DURATION("duration");
  public fun toValue(): String = value

  public companion object {
    @JvmStatic
    @Throws(IOException::class)
    public fun forValue(value: String): TextAction =
        values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize TextAction")
  }
}
