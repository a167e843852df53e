package composition

import ly.img.android.lannovo.backend.decoder.AudioSource
import ly.img.android.lannovo.backend.decoder.VideoSource

/**
 * A part of the video composition, placed on the composition's time line.
 */
interface AudioCompositionSlice {
    /** Start of this part on the composition's time line, in nanoseconds. */
    val globalStartTime: Long

    /** End of this part on the composition's time line, in nanoseconds. */
    val globalEndTime: Long

    fun addListener(listener: PartListener)

    fun removeListener(listener: PartListener)

    /** The neighbours in the composition, null at its ends. */
    var nextPart: AudioCompositionSlice?
    var previousPart: AudioCompositionSlice?

    val videoSource: VideoSource
    val audioSource: AudioSource

    /** Length of the whole source, in nanoseconds. */
    val sourceDuration: Long

    /** Where the part starts in its source, in nanoseconds. */
    var startOffset: Long

    /** Where the part ends in its source, in nanoseconds. */
    var duration: Long

    /** The part's length in the composition. */
    val trimLength: Long

    val isModified: Boolean

    fun isLast(): Boolean

    fun toGlobalTime(localTime: Long): Long

    fun toLocalTime(globalTime: Long, clamp: Boolean): Long
}
