/*
 * Makes a seedable yes/no draw weighted by two counts.
 */
package random

class ChanceRoll(private val hits: Int = 1, private val misses: Int = 1) : 
    Seeded {
    private val random = SeededRandom()
    override fun setSeed(seed: Long) = 
        random.setSeed(seed)

    /**
     * Returns true when the draw lands at or above hits: with hits=1 and misses=3 it draws from
     * 0..3 and returns true for 1, 2 or 3.
     */
    fun roll() =
        random.nextBounded(hits + misses) >= hits
}
