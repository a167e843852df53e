/*
 * Tests an undo stack for one value, a last-in-first-out stack, a per-thread value holder and a
 * Compose helper through their public calls.
 */
package app.compose

import java.lang.reflect.Proxy
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class UndoableStateTest {
    private class Counter : UndoableState<Int>(0) {
        var cleared = 0
        override fun onClear() { cleared++ }
    }

    @Test fun undoableStateUndoesToInitialValueAndFailsWithoutHistory() {
        val state = Counter()
        state.set(1); state.set(2)
        state.undo(); assertEquals(1, state.getCurrent())
        state.undo(); assertEquals(0, state.getCurrent())
        // This is the message Kotlin's check() gives when none is passed, so undo with no history
        // left fails through a bare check.
        assertEquals("Check failed.", assertThrows(IllegalStateException::class.java) { state.undo() }.message)
    }

    @Test fun clearResetsToInitialValueDropsHistoryAndCallsHook() {
        val state = Counter()
        state.set(5); state.set(6)
        state.clear()
        assertEquals(0, state.getCurrent())
        assertEquals(1, state.cleared)
        // clear drops the history, so the very next undo already fails.
        assertThrows(IllegalStateException::class.java) { state.undo() }
    }

    @Test fun mutableStackIsLastInFirstOut() {
        val stack = MutableStack<Any>()
        listOf(1, 2, 3).forEach { stack.push(it) }
        assertEquals(3, stack.peek()); assertEquals(3, stack.pop())
        // toArray lists the bottom of the stack first.
        assertArrayEquals(arrayOf<Any>(1, 2), stack.toArray())
        stack.clearItems()
        assertTrue(stack.isEmpty)
        assertThrows(IndexOutOfBoundsException::class.java) { stack.peek() }
    }

    @Test fun threadLocalStateKeepsOneValuePerThread() {
        val state = ThreadLocalState<Any>()
        state.current = "main"
        val seen = HashMap<Int, List<Any?>>()
        // Each thread first reads null, never main's value or another thread's, and its second
        // write replaces its first.
        val threads = List(3) { i -> Thread { val before = state.current; state.current = i; state.current = i * 10; seen[i] = listOf(before, state.current) } }
        // Each thread is joined before the next starts, so the plain HashMap seen is never written
        // by two threads at once.
        threads.reversed().forEach { it.start(); it.join() } // later ids first: each new id goes in before the others
        assertEquals(mapOf(0 to listOf(null, 0), 1 to listOf(null, 10), 2 to listOf(null, 20)), seen)
        assertEquals("main", state.current)
        thread { assertEquals(null, state.current) }.join()
    }

    @Test fun currentCompositionLocalsEndsTheGroupItStarts() {
        val calls = ArrayList<String>()
        // The proxy records each called method's name and returns null, so the test sees exactly
        // which Composer calls are made and in what order.
        val composer = Proxy.newProxyInstance(Composer::class.java.classLoader, arrayOf(Composer::class.java)) { _, method, _ -> calls.add(method.name); null } as Composer
        CompositionUtils.currentCompositionLocals(composer, 0)
        assertEquals(listOf("startGroup", "getCompositionLocalScope", "endGroup"), calls)
    }
}
