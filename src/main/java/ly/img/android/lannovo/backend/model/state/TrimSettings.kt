/*
 * Stores a video trim window in nanoseconds: start, end, minimum and maximum length, plus a mute
 * flag and a force-trim mode. Values live in properties delegated to
 * ImglySettings.LockableProperty. The video duration is read on demand from VideoState through
 * getStateModel. Setters clamp on write and getters clamp again on read, so stored values may lie
 * outside the current limits. The end is bounded relative to the stored start, and the start
 * relative to that clamped end. CREATOR rebuilds instances from a Parcel through the Parcel
 * constructor.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import feature.Feature
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.utils.MathUtils
import ly.img.android.lannovo.utils.TimeUnitConverter

open class TrimSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    var forceTrimMode: ForceTrim by ImglySettings.LockableProperty(ForceTrim.SILENT, ForceTrim::class.java, RevertStrategy.NONE, true, arrayOf(), Feature.TRIM, null, null, null, null)
    var isMuted: Boolean by ImglySettings.LockableProperty(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(MUTE_STATE_KEY), null, null, null, null, null)

    private var allowEndFrameShiftingValue: Boolean by ImglySettings.LockableProperty(false, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(MUTE_STATE_KEY), null, null, null, null, null)

    private var startTimeValue: Long by ImglySettings.LockableProperty(0L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(START_TIME_KEY), Feature.TRIM, null, null, null, null)
    private var endTimeValue: Long by ImglySettings.LockableProperty(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf(END_TIME_KEY), Feature.TRIM, null, null, null, null)

    private var minimalVideoLengthValue: Long by ImglySettings.LockableProperty(MIN_VIDEO_LENGTH_NS, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(MIN_TIME_KEY), Feature.TRIM, null, null, null, null)
    private var maximumVideoLengthInNanosecondsValue: Long by ImglySettings.LockableProperty(-1L, Long::class.javaObjectType, RevertStrategy.PRIMITIVE, false, arrayOf(MAX_TIME_KEY), Feature.TRIM, null, null, null, null)

    var minimalVideoLength: Long
        get() = minimalVideoLengthValue
        set(value) {
            // Any request shorter than MIN_VIDEO_LENGTH_NS is raised to it, so a value of 0 stores
            // 500000000.
            minimalVideoLengthValue = max(value, MIN_VIDEO_LENGTH_NS)
        }

    fun setMinimalVideoLength(duration: Long, time: TimeUnit) {
        minimalVideoLength = TimeUnitConverter.convert(duration, time, TimeUnit.NANOSECONDS)
    }

    var maximumVideoLength: Long
        get() = if (maximumVideoLengthInNanosecondsValue > 0) {
            MathUtils.clamp(maximumVideoLengthInNanosecondsValue, minimalVideoLengthValue, videoLength)
        } else {
            videoLength
        }
        set(value) {
            // Negative input clears the limit to -1. A non-negative input such as 100 ms is raised
            // to 500 ms.
            maximumVideoLengthInNanosecondsValue = if (value >= 0) {
                max(value, MIN_VIDEO_LENGTH_NS)
            } else -1L
        }

    fun setMaximumVideoLength(duration: Long, time: TimeUnit) {
        maximumVideoLength = TimeUnitConverter.convert(duration, time, TimeUnit.NANOSECONDS)
    }

    /**
     * Sets the startTime and endTime from a start time and a duration.
     * The start time is limited so that start time plus duration does not exceed the video length.
     *
     * @param startTime start time
     * @param duration  duration
     * @param timeUnit  units of [startTime] and [duration]
     */
    fun setStartAndEndTime(startTime: Long, duration: Long, timeUnit: TimeUnit) {
        val startTimeInTime = TimeUnitConverter.convert(startTime, timeUnit, TimeUnit.NANOSECONDS)
        val durationInTime = TimeUnitConverter.convert(duration, timeUnit, TimeUnit.NANOSECONDS)
        // The start is pulled back so that start plus duration fits the video. For example, start
        // 8 s and duration 5 s on a 10 s video give start 5 s and end 10 s.
        val minStart = min(startTimeInTime, videoLength - durationInTime)

        startTimeValue = minStart
        setTrimEnd(minStart + durationInTime)
    }

    /**
     * Falls back to the full video duration when the clamped end is 0 or below.
     */
    fun getEndTime() = clampedStartTime.takeIf { it > 0 } ?: getStateModel(VideoState::class).durationInNano

    /**
     * Despite its name, this returns the clamped end time. Example: start 2 s, stored end 30 s,
     * video 10 s, min 0.5 s, max 10 s gives clamp(30, 2.5, 10) = 10 s.
     */
    val clampedStartTime: Long
        get() {
            // When the duration is 1 or below, Long.MAX_VALUE replaces it, so only the minimum and
            // maximum offsets bound the end.
            val lengthInNanoseconds = videoLength.takeIf { it > 1 } ?: Long.MAX_VALUE
            val startTime = startTimeValue
            // An unset end (0 or below) means the whole video. Reading this getter can therefore
            // write endTimeValue through setTrimEnd.
            val endTime = endTimeValue.takeIf { it > 0 } ?: videoLength.also {
                // Sets the end time to the video length when a maximum length is configured.
                if (maximumVideoLengthInNanosecondsValue != -1L) setTrimEnd(it)
            }

            return MathUtils.clamp(
                    endTime,
                    min(startTime + minimalVideoLength, lengthInNanoseconds),
                    min(startTime + maximumVideoLength, lengthInNanoseconds))
        }

    val videoLength: Long
        get() = getStateModel(VideoState::class).durationInNano

    fun setStartTime(startTime: Long) {
        // Unless end frame shifting is allowed, the start is kept so that end minus start stays
        // between the minimal and maximum lengths. For example, with end 10 s, max 4 s and min 0.5
        // s, a request of 2 s becomes 6 s.
        startTimeValue = if (allowEndFrameShiftingValue) startTime else {
            val endTime = clampedStartTime
            MathUtils.clamp(
                    startTime,
                    max(endTime - maximumVideoLength, 0L),
                    max(endTime - minimalVideoLength, 0L),
            )
        }
    }

    /**
     * Applies the same clamp as setStartTime to the stored start on every read, without writing it
     * back.
     */
    val startOffset: Long
        get() {
            val endTime = clampedStartTime
            return MathUtils.clamp(
                    startTimeValue,
                    max(endTime - maximumVideoLength, 0L),
                    max(endTime - minimalVideoLength, 0L),
            )
        }

    /**
     * Measures the span from startOffset to the end chosen by getEndTime.
     */
    fun getTrimLength() = getEndTime() - startOffset

    /**
     * Sets the end time. A positive time is clamped so that ( endTime - startTime )
     * fulfills the constraints of the minLength and maxLength, unless end frame shifting is allowed
     * or the video length is not known yet.
     **/
    fun setTrimEnd(time: Long) {
        if (time <= 0) {
            // Values of 0 or below are stored unclamped and act as "unset". The inequality check
            // skips a write when nothing changes.
            if (endTimeValue != time) endTimeValue = time
        } else {
            if (allowEndFrameShiftingValue) {
                // Freezes the current clamped start before moving the end, so the start does not
                // shift again later.
                startTimeValue = startOffset
                endTimeValue = time
            } else {
                val startTime = startTimeValue
                val lengthInNanoseconds = videoLength

                // A length of 0 or below is not known yet (the video is not loaded): the end is
                // stored as given, and clampedStartTime clamps it once the length is known.
                endTimeValue = if (lengthInNanoseconds <= 0) time else MathUtils.clamp(
                        time,
                        min(startTime + minimalVideoLength, lengthInNanoseconds),
                        min(startTime + maximumVideoLength, lengthInNanoseconds))
            }
        }
    }

    protected final override fun isEditableFor(feature: Feature?): Boolean {
        // A null feature is always editable. Otherwise editability depends on hasFeature.
        return if (feature != null) hasFeature(feature) else true
    }

    @Suppress("unused")
    enum class ForceTrim {
        ALWAYS, SILENT, IF_NEEDED
    }

    @Suppress("unused")
    companion object {
        private const val MUTE_STATE_KEY = "TrimSettings.MUTE_STATE"
        private const val START_TIME_KEY = "TrimSettings.START_TIME"
        private const val END_TIME_KEY = "TrimSettings.END_TIME"
        private const val MIN_TIME_KEY = "TrimSettings.MIN_TIME"
        private const val MAX_TIME_KEY = "TrimSettings.MAX_TIME"
        private const val MIN_VIDEO_LENGTH_NS = 500000000L

        @JvmField
        val CREATOR: Parcelable.Creator<TrimSettings> = object : Parcelable.Creator<TrimSettings> {
            override fun createFromParcel(source: Parcel): TrimSettings {
                // Restores all delegated properties from the parcel through the ImglySettings
                // constructor.
                return TrimSettings(source)
            }

            override fun newArray(size: Int): Array<TrimSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
