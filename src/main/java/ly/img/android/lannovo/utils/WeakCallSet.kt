package ly.img.android.lannovo.utils

import java.util.WeakHashMap

/** A set of callbacks held weakly: a callback nobody else holds drops out. */
open class WeakCallSet<T : Any> {
    private val calls = WeakHashMap<T, Unit>()

    fun add(call: T) = synchronized(calls) { calls[call] = Unit }

    fun remove(call: T) = synchronized(calls) { calls.remove(call) }

    fun forEach(action: (T) -> Unit) = synchronized(calls) { calls.keys.toList() }.forEach(action)
}
