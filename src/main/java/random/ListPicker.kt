/*
 * Picks a random element from a list that the supplier returns afresh on each pick, and the
 * sequence repeats after the same seed is set.
 */
package random

class ListPicker<T: Any>(
    private var list: () -> List<T>
) : Seeded {
    private val random = SeededRandom()
    
    override fun setSeed(seed: Long) =
        random.setSeed(seed)
    
    fun pick() =
        random.pickFromList(list())
}
