/*
 * Clamps Float, Double, Long and Int values into a range and gives a modulo; the Double.clamp
 * extension forwards to the Double overload.
 */
package ly.img.android.lannovo.utils

/**
 * Small number helpers.
 */
object MathUtils {
    /**
     * min is checked before max, so with min > max a value below min gives min and any other gives
     * max: clamp(5f, 10f, 0f) is 10f, clamp(20f, 10f, 0f) is 0f.
     */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value < min) min else if (value > max) max else value

    /**
     * NaN fails both comparisons, so it comes back as NaN.
     */
    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double): Double = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long): Long = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value

    /** Modulo whose result has the sign of [modulo]. */
    @JvmStatic
    fun mod(value: Int, modulo: Int): Int = ((value % modulo) + modulo) % modulo
}

/** [MathUtils.clamp] as an extension. */
fun Double.clamp(min: Double, max: Double): Double = MathUtils.clamp(this, min, max)
