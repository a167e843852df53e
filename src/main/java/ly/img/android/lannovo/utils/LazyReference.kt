package ly.img.android.lannovo.utils

/**
 * A value made by [initializer] on first read, and made again whenever [condition] says the held value is stale;
 * [destroy] gets a value that is dropped (stale or released).
 */
class LazyReference<T>(
    private val condition: (T) -> Boolean = { false },
    private val destroy: ((T) -> Unit)? = null,
    private val initializer: () -> T
) {
    private var held: Any? = NONE

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = synchronized(this) {
            val current = held
            if (current === NONE || condition(current as T)) {
                if (current !== NONE) destroy?.invoke(current as T)
                initializer().also { held = it }
            } else current
        }

    /** The value if it was made, else null; makes none. */
    @Suppress("UNCHECKED_CAST")
    val optionalValue: T?
        get() = synchronized(this) { held.takeIf { it !== NONE } as T? }

    /** Drops the value (given to [destroy]); the next read makes a new one. */
    @Suppress("UNCHECKED_CAST")
    fun release() = synchronized(this) {
        val current = held
        held = NONE
        if (current !== NONE) destroy?.invoke(current as T)
    }

    private object NONE
}
