package ly.img.android.lannovo.utils

/**
 * A value made by [initializer] on first read, and made again whenever [condition] says the held value is stale (the
 * stale one goes to `release`). Users can [retain] and [release] it: when the last retained use is released (or on
 * [release] without retains), `destroy` (else `release`) gets the value and the next read makes a new one.
 */
class LazyReference<T>(
    private val condition: (T) -> Boolean = { false },
    release: ((T) -> Unit)? = null,
    destroy: ((T) -> Unit)? = null,
    private val initializer: () -> T,
) {
    private val onStale = release
    private val onDestroy = destroy ?: release
    private var held: Any? = NONE
    private var retained = 0

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = synchronized(this) {
            val current = held
            if (current !== NONE && !condition(current as T)) return current
            if (current !== NONE) onStale?.invoke(current as T)
            initializer().also { held = it }
        }

    /** The value if it was made, else null. */
    @Suppress("UNCHECKED_CAST")
    val optionalValue: T?
        get() = synchronized(this) { held.takeIf { it !== NONE } as T? }

    /** Runs [block] with the value only if it was made. */
    fun ifInitialized(block: (T) -> Unit) {
        optionalValue?.let(block)
    }

    @Synchronized
    fun retain() {
        retained++
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun release() {
        if (retained > 0 && --retained > 0) return
        val current = held
        held = NONE
        if (current !== NONE) onDestroy?.invoke(current as T)
    }

    private object NONE
}
