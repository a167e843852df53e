package ly.img.android.lannovo.utils

/**
 * A value made by [initializer] on first read, and made again whenever [condition] says the held value is stale.
 * Users can [retain] and [release] it: when the last retained use is released the value is dropped and made anew on
 * the next read. A dropped or replaced value goes to [destroy] (also given as [release]).
 */
class LazyReference<T>(
    private val condition: (T) -> Boolean = { false },
    destroy: ((T) -> Unit)? = null,
    release: ((T) -> Unit)? = null,
    private val initializer: () -> T
) {
    private val onDrop: ((T) -> Unit)? = destroy ?: release
    private var held: Any? = NONE
    private var retained = 0

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = synchronized(this) {
            val current = held
            if (current === NONE || condition(current as T)) {
                if (current !== NONE) onDrop?.invoke(current as T)
                initializer().also { held = it }
            } else current
        }

    /** The value if it was made, else null; makes none. */
    @Suppress("UNCHECKED_CAST")
    val optionalValue: T?
        get() = synchronized(this) { held.takeIf { it !== NONE } as T? }

    /** Runs [block] with the value only if it was made. */
    @Suppress("UNCHECKED_CAST")
    fun ifInitialized(block: (T) -> Unit) = synchronized(this) { held }.let { if (it !== NONE) block(it as T) }

    @Synchronized
    fun retain() {
        retained++
    }

    @Suppress("UNCHECKED_CAST")
    /** Ends a retained use; when none is left (or none was retained) the value is dropped. */
    @Synchronized
    fun release() {
        if ((retained == 0 || --retained == 0) && held !== NONE) {
            val current = held as T
            held = NONE
            onDrop?.invoke(current)
        }
    }

    private object NONE
}
