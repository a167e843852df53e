package ly.img.android.lannovo.utils

/**
 * A playback position in nanoseconds that runs with the system clock while started and stays
 * within its range.
 */
class PlaybackClock {
    private var rangeStart = 0L
    private var rangeEnd = -1L
    private var baseTime = 0L
    private var startedAt = -1L

    /** The current position; it stops at the range end, a negative end means no end. */
    val time: Long
        get() {
            val running = if (startedAt >= 0) baseTime + (System.nanoTime() - startedAt) else baseTime
            return clampToRange(running)
        }

    private fun clampToRange(value: Long): Long {
        val notBeforeStart = maxOf(value, rangeStart)
        return if (rangeEnd >= rangeStart) minOf(notBeforeStart, rangeEnd) else notBeforeStart
    }

    fun setRange(start: Long, end: Long) {
        rangeStart = start
        rangeEnd = end
        setTime(time)
    }

    fun start() {
        if (startedAt < 0) startedAt = System.nanoTime()
    }

    fun pause() {
        baseTime = time
        startedAt = -1L
    }

    fun seekTo(position: Long) {
        setTime(position)
    }

    fun setTime(position: Long) {
        baseTime = clampToRange(position)
        if (startedAt >= 0) startedAt = System.nanoTime()
    }

    /** Moves the clock to [position] only when it is off by more than one frame (1/60 s). */
    fun syncTime(position: Long) {
        if (kotlin.math.abs(time - position) > 16_666_666L) setTime(position)
    }
}
