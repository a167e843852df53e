package ly.img.android.lannovo.utils

/**
 * A value made by [create] on first use. Users can [retain] and [release] it: when the last retained use is
 * released, [destroy] gets the value and the next use makes a new one.
 */
class LazyReference<T : Any>(private val destroy: ((T) -> Unit)? = null, private val create: () -> T) {
    private var instance: T? = null
    private var retained = 0

    val value: T
        @Synchronized get() = instance ?: create().also { instance = it }

    /** Runs [block] with the value only if it was made. */
    @Synchronized
    fun ifInitialized(block: (T) -> Unit) {
        instance?.let(block)
    }

    @Synchronized
    fun retain() {
        retained++
    }

    @Synchronized
    fun release() {
        if (retained > 0 && --retained == 0) instance?.also { instance = null }?.let { destroy?.invoke(it) }
    }
}
