package ly.img.android.lannovo.utils

/**
 * A value made by [initializer] on first read, and made again whenever [condition] says the held value is stale.
 */
class LazyReference<T>(private val condition: (T) -> Boolean = { false }, private val initializer: () -> T) {
    private var held: Any? = NONE

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = synchronized(this) {
            val current = held
            if (current === NONE || condition(current as T)) initializer().also { held = it } else current
        }

    private object NONE
}
