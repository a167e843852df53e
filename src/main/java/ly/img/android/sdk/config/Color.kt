package ly.img.android.sdk.config

import android.util.Log

/**
 * Used to define color values inside configuration.
 */
class Color {


    /**
     * The color as ARGB integer.
     */
    var value: Int = 0

    /**
     * Follows the color component definition:
     * 0.0 <= x <= 1.0
     * @param obj the raw color value, used for logging.
     * @return parsed color component (0-255)
     */
    private fun Any?.toChannel(obj: Any?): Int {
        // Accepts Double, Float or Int. An Int is only in range as 0 or 1, so 1 means a full
        // channel.
        val colorFloatValue = when(this) {
            is Double -> this
            is Float -> toDouble()
            is Int -> toDouble()
            else -> null
        }

        colorFloatValue?.let {
            if (it in 0.0..1.0) {
                // Truncates rather than rounds: 0.5 * 255 = 127.5 gives 127.
                return (it * 255).toInt()
            }
        }

        // Non-numbers and out-of-range values fall back to 255 instead of failing the whole color.
        Log.e("ConfigLoader", "can't read color, value parts must be in range 0.0 - 1.0 $obj")
        return 255
    }


    fun parseRaw(obj: Any?) {
        // Input that is not an ArrayList keeps the current value, which starts as 0.
        if(obj !is java.util.ArrayList<*>) return

        try {
            value = when {
                // Config arrays are ordered R, G, B, A, but argb takes alpha first, so element 3
                // is passed first.
                obj.size == 4 -> android.graphics.Color.argb(obj[3].toChannel(obj), obj[0].toChannel(obj),
                        obj[1].toChannel(obj), obj[2].toChannel(obj))

                // Three elements give an opaque color.
                obj.size == 3 -> android.graphics.Color.argb(255, obj[0].toChannel(obj), obj[1].toChannel(obj),
                        obj[2].toChannel(obj))

                else          -> {
                    // Any other length logs and keeps the current value.
                    Log.e("ConfigLoader",
                            "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $obj")
                    value
                }
            }
        } catch (e: Exception) {
            // On an exception the current value is kept.
            Log.e("ConfigLoader", "can't parse color value $obj")
        }
    }

}
