package geometry

import java.util.ArrayDeque

/**
 * A group of pooled objects (rects, matrices, vectors) given back together by one [recycle].
 */
class PathBoundsPool private constructor() {
    private val queue = RecycleQueue()

    /** The objects to give back. */
    fun recycleQueue(): RecycleQueue = queue

    /** Marks [obj] as held by this group (it is given back by [recycle] once it is in the queue). */
    fun attach(obj: Any) {}

    /** Marks [obj] as held by this group. */
    fun bind(obj: Any) = attach(obj)

    /** The objects to give back. */
    val recyclables: RecycleQueue get() = queue

    /** Gives back every object of the group, and the group itself. */
    fun recycle() {
        while (true) {
            when (val obj = queue.poll() ?: break) {
                is PathBounds -> obj.recycle()
                is Matrix -> obj.recycle()
                is Recyclable -> obj.recycle()
            }
        }
        synchronized(pool) { if (pool.size < 16) pool.add(this) }
    }

    class RecycleQueue : ArrayDeque<Any>() {
        /** Adds [obj] to the objects given back. */
        fun register(obj: Any) = push(obj)
    }

    /** Something pooled that a [PathBoundsPool] can give back. */
    interface Recyclable {
        fun recycle()
    }

    companion object {
        private val pool = ArrayList<PathBoundsPool>()

        @JvmStatic
        fun obtain(): PathBoundsPool = synchronized(pool) { pool.removeLastOrNull() } ?: PathBoundsPool()
    }
}
