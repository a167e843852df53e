package mixer

/** Mixing of 16-bit PCM buffers. */
object AudioMixer {
    private fun clip(value: Int): Short = value.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()

    /** Adds [source] into [target], sample by sample, held within 16 bits. */
    @JvmStatic
    fun mix(target: ShortArray, source: ShortArray) {
        for (i in 0 until minOf(target.size, source.size)) {
            target[i] = clip(target[i] + source[i])
        }
    }

    /**
     * Mixes [overlay] into [target] at [level] (-1: only [target] is heard, 0: both at half, 1: only [overlay]):
     * the overlay weighs (level + 1) / 2 and [target] the rest.
     */
    @JvmStatic
    fun applyVolume(target: ShortArray, overlay: ShortArray, level: Float) {
        val overlayWeight = (level.coerceIn(-1f, 1f) + 1f) / 2f
        for (i in 0 until minOf(target.size, overlay.size)) {
            target[i] = clip(Math.round(target[i] * (1f - overlayWeight) + overlay[i] * overlayWeight))
        }
    }
}
