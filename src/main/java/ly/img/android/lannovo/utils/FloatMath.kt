package ly.img.android.lannovo.utils

/** Float helpers of the layers. */
object FloatMath {
    /** [value] held within [min]..[max]; with min > max the result is min. */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value > max) max.coerceAtLeast(min) else value.coerceAtLeast(min)
}
