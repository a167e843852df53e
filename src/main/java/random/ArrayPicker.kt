/*
 * Picks a random element from an array that the supplier returns afresh on each pick, and the
 * sequence repeats after the same seed is set.
 */
package random

class ArrayPicker<T: Any>(
    private var list: () -> Array<T>
) : Seeded {
    private val random = SeededRandom()
    
    override fun setSeed(seed: Long) =
        random.setSeed(seed)
    
    /**
     * An empty array gives a bound of zero, so the modulo in nextBounded throws.
     */
    fun pick() =
        random.pickFromArray(list())
}
