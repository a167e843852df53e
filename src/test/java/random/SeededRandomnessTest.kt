/*
 * Tests the seeded pickers. Each picker joins a shared pool through addToPool, the whole pool is
 * seeded in one pass, and 60 rounds of draws must repeat for the same seed, differ for another
 * seed and cover every value of each range. SeededRandom is also checked against the minimal
 * standard generator, whose multiplier is 16807.
 */
package random

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SeededRandomnessTest {
    private fun picks(seed: Long): List<List<Any>> {
        val pool = HashSet<Seeded>()
        val range = RangePicker { 3..5 }.addToPool(pool)
        val list = ListPicker { listOf("a", "b") }.addToPool(pool)
        val array = ArrayPicker { arrayOf('x', 'y', 'z') }.addToPool(pool)
        val chance = ChanceRoll(2, 1).addToPool(pool)
        val random = SeededRandom().addToPool(pool)
        // Five distinct entries show that no picker was merged with another in the HashSet.
        assertEquals(5, pool.size)
        pool.forEach { it.setSeed(seed) }
        return List(60) { listOf(range.pick(), list.pick(), array.pick(), chance.roll(), random.nextIntBetween(-1, 1)) }
    }

    @Test fun seededPickersRepeatForTheSameSeedAndStayInRange() {
        val run = picks(42)
        assertEquals(run, picks(42))
        assertNotEquals(run, picks(43))
        val seen = (0 until 5).map { i -> run.map { it[i] }.toSet() }
        assertEquals(listOf(setOf(3, 4, 5), setOf("a", "b"), setOf('x', 'y', 'z'), setOf(true, false), setOf(-1, 0, 1)), seen)
        assertTrue(run.count { it[3] == true } in 10..30) // true with chance misses / (hits + misses) = 1/3
    }

    @Test fun seededRandomIsTheMinimalStandardGenerator() {
        val random = SeededRandom(1)
        assertEquals(listOf(16807, 282475249, 1622650073), List(3) { random.next() })
        assertEquals(1622650073L, random.getSeed())
        random.setSeed(1L shl 32 or 1) // only the low 32 bits count
        assertEquals(16807, random.next())
    }

    @Test fun seedsOfZeroOrTheModulusStillGiveChangingNumbers() {
        // Zero, 2147483647 and 2^32 (whose low 32 bits are zero) could each stall a plain
        // multiplicative generator on a single value. Each die must still show more than one face
        // in 20 rolls.
        listOf(0L, 2147483647L, 1L shl 32).forEach { seed ->
            val die = RangePicker { 1..6 }.apply { setSeed(seed) }
            assertTrue("seed $seed", List(20) { die.pick() }.toSet().size > 1)
        }
    }
}
