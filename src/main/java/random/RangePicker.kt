/*
 * Picks a seedable random integer from a range that the supplier returns afresh on each pick.
 */
package random

class RangePicker(
    private var range: () -> IntRange
) : Seeded {
    private val random = SeededRandom()
    
    override fun setSeed(seed: Long) =
        random.setSeed(seed)
    
    /**
     * Both ends are included: for 3..5 it computes nextBounded(3) + 3, which gives 3, 4 or 5.
     */
    fun pick() =
        random.nextInRange(range())
}
