package ly.img.android.lannovo.utils

/** A cached value that can be dropped; [destroyCallback] gets a value that is dropped by [clear]. */
class CacheReference<T : Any>(val destroyCallback: ((T) -> Unit)? = null) {
    @Volatile
    var cachedValue: T? = null

    /** How the cache is used: marked as used while its value is in use. */
    val usage = Usage()

    inner class Usage {
        @Volatile
        var isUsed = false

        val reference: CacheReference<T>
            get() = this@CacheReference
    }

    /** The cached value, null while none is held. */
    var value: T?
        get() = cachedValue
        set(value) {
            cachedValue = value
        }

    /** Gives a value that is dropped to [destroyCallback]. */
    fun onRelease(value: T) {
        destroyCallback?.invoke(value)
    }

    /** How a user handles the cached resource: whether it may be reused, and the cache holding it. */
    val resourceHandler = ResourceHandler()

    inner class ResourceHandler {
        @Volatile
        var isReusable = false

        val cache: CacheReference<T>
            get() = this@CacheReference
    }

    fun clear() {
        val value = cachedValue ?: return
        cachedValue = null
        usage.isUsed = false
        destroyCallback?.invoke(value)
    }
}
