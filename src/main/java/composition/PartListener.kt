package composition

/**
 * Told when a part of the composition changes.
 */
interface PartListener {
    fun onPartChanged(part: AudioCompositionSlice)
}
