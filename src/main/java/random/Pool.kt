/*
 * Adds any Seeded object to the given pool and returns that same object, so a registration can be
 * chained onto construction.
 */
package random

fun<A: Seeded> A.addToPool(pool: HashSet<Seeded>) = 
    also { pool.add(it) }
