package composition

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
}
