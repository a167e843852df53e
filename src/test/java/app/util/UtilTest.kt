/*
 * Tests BooleanMonitor waiting across threads, and the min, max and power-of-two rounding in
 * MathUtils.
 */
package app.util

import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilTest {
    @Test(timeout = 5000) fun booleanMonitorWaitsUntilAnotherThreadSetsTrue() {
        val monitor = BooleanMonitor(false)
        // Returns after its timeout with the value still false.
        monitor.awaitTrueWithTimeout(20)
        assertFalse(monitor.value)
        thread { Thread.sleep(50); monitor.setAndNotify(true) }
        monitor.awaitTrue()
        assertTrue(monitor.value)
        monitor.awaitTrue() // already true: returns at once
    }

    @Test(timeout = 5000) fun booleanMonitorKeepsWaitingWhenTheValueIsBackToFalse() {
        val monitor = BooleanMonitor(false)
        var seen: Boolean? = null
        val waiter = thread { monitor.awaitTrue(); seen = monitor.value }
        // Spins until the waiter is blocked in its wait, so the notifications below cannot arrive
        // before it waits.
        while (waiter.state != Thread.State.WAITING) Thread.sleep(1)
        synchronized(monitor) { monitor.setAndNotify(true); monitor.setAndNotify(false) } // the monitor is its own lock
        // The waiter wakes to false and has to wait again, so this join lasts its full 500 ms.
        waiter.join(500)
        monitor.setAndNotify(true)
        waiter.join()
        assertEquals(true, seen)
    }

    @Test fun mathUtilsCapsBoundsAndRoundsToPowersOfTwo() {
        assertEquals(1, MathUtils.minInt(1, 5 - 1)) // GifTexture: frame 1 at most the last frame
        assertEquals(0, MathUtils.minInt(1, 1 - 1))
        assertEquals(1, MathUtils.maxInt(0, 1)) // CelebrateObviLix: at least one line
        // 5 rounds up to 8, 1000 to 1024 and 0 stays 0; above 2^30 the next power, 2^31, does not
        // fit an Int and the expected result is Int.MIN_VALUE.
        assertEquals(listOf(0, 1, 8, 8, 1024, Int.MIN_VALUE), listOf(0, 1, 5, 8, 1000, (1 shl 30) + 1).map(MathUtils::nextPowerOfTwo))
    }
}
