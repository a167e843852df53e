package ly.img.android.lannovo.utils

import kotlin.math.hypot
import kotlin.math.min

/** Point helpers of the layers. */
object PointMath {
    /** The distance between ([x1], [y1]) and ([x2], [y2]). */
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    /**
     * [value] kept in [limits] (min, max): inside it stays, past a limit it moves on with growing
     * resistance and never gets further than [range] past it (with [elastic] false it is clamped).
     */
    @JvmStatic
    fun applyElasticLimit(value: Float, limits: FloatArray, range: Float, elastic: Boolean): Float {
        val (low, high) = limits
        return when {
            value > high -> if (elastic) high + stretch(value - high, range) else high
            value < low -> if (elastic) low - stretch(low - value, range) else low
            else -> value
        }
    }

    /** The value that [applyElasticLimit] maps to [value] (for a value less than [range] past a limit). */
    @JvmStatic
    fun reverseElasticLimit(value: Float, limits: FloatArray, range: Float, elastic: Boolean): Float {
        val (low, high) = limits
        return when {
            !elastic -> value
            value > high -> high + unstretch(value - high, range)
            value < low -> low - unstretch(low - value, range)
            else -> value
        }
    }

    private fun stretch(over: Float, range: Float) = range * over / (over + range)

    private fun unstretch(stretched: Float, range: Float) = min(stretched, range * 0.99f).let { it * range / (range - it) }
}
