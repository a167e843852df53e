package model

/**
 * Keeps up to [capacity] recycled objects and hands them out again; [factory] makes new ones when it is empty.
 */
open class Pool<T : Recyclable>(private val capacity: Int, private val factory: () -> T) {
    private val free = ArrayList<T>()

    open fun obtain(): T = synchronized(free) { free.removeLastOrNull() } ?: factory()

    /** Resets [item] and keeps it for the next [obtain], unless the pool is full. */
    open fun recycle(item: T) {
        item.reset()
        item.setParent(null)
        synchronized(free) {
            if (free.size < capacity && free.none { it === item }) free.add(item)
        }
    }

    /** An object collected without being recycled; the pool holds no reference to it, so nothing is left to do. */
    open fun onFinalize(item: T) {}
}
