package ly.img.android.lannovo.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/** [duration] in [unit] as minutes and seconds ("1:05"), with tenths when the time is not whole seconds ("0:00.5"). */
fun formatDuration(duration: Long, unit: TimeUnit): String {
    val millis = unit.toMillis(duration)
    val seconds = millis / 1000
    val tenths = (millis % 1000) / 100
    val text = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60)
    return if (tenths > 0) "$text.$tenths" else text
}
