package ly.img.android.lannovo.utils

import java.util.concurrent.TimeUnit

object TimeUnitConverter {
    /** Converts [value] given in [from] into [to]. */
    @JvmStatic
    fun convert(value: Long, from: TimeUnit, to: TimeUnit): Long = to.convert(value, from)
}
