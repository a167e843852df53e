package units

import kotlin.math.roundToInt

/** Unit conversions for sizes given in dp. */
object SmartResources {
    /** [dp] is already multiplied by the display density by its callers, so it only rounds to whole pixels. */
    @JvmStatic
    fun dpToPixel(dp: Float): Int = dp.roundToInt()
}
