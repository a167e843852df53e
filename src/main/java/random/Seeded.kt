package random

/**
 * Something whose random choices restart from a seed; a pool of them is reseeded together.
 */
interface Seeded {
    fun setSeed(seed: Long)
}
