package random

/**
 * Only the low 32 bits of the seed are used, because next() reads seed.toInt(). As the generator has no
 * state that is a multiple of the modulus, such low 32 bits (0, 2147483647, -2147483647) count as seed 1.
 */
class SeededRandom(seed: Long = System.nanoTime()) : Seeded {
    companion object
    
    @get:JvmName("seed") @set:JvmName("seed") private var seed: Long = seed

    override fun setSeed(seed: Long) {
        this.seed = seed
    }

    fun getSeed(): Long = seed

    // Park-Miller "minimal standard" generator, computed with Schrage's method to avoid overflow
    operator fun next(): Int = with(seed.toInt().takeIf { it % 2147483647 != 0 } ?: 1) {
        val k = this / 127773
        var result = 16807 * (this % 127773) - k * 2836
        
        // For a seed in 1..2147483646, adding the modulus keeps the result in that same range.
        if (result <= 0) {
            result += 2147483647
        }
        
        if (result == -1) {
            result = 2147483646 
        }
        
        seed = result.toLong()
        
        return result
    }
    
    /**
     * A bound of zero throws ArithmeticException.
     */
    fun nextBounded(bound: Int) = next() % bound
    
    /**
     * Both ends are inclusive: nextIntBetween(3, 5) uses bound 3 and yields 3, 4 or 5.
     */
    fun nextIntBetween(min: Int, max: Int) = nextBounded(max - min + 1) + min
    
    fun nextInRange(range: IntRange) = nextIntBetween(range.first, range.last)
    
    fun <T> pickFromList(from: List<T>) = from[nextBounded(from.count())]
    
    fun <T> pickFromArray(from: Array<T>) = from[nextBounded(from.count())]
}
