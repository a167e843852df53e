package numbers

import kotlin.math.roundToInt

/** This value, at most [max], as a whole number. */
fun Float.limitTo(max: Int): Int = minOf(this, max.toFloat()).roundToInt()
