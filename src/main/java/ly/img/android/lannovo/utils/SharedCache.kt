package ly.img.android.lannovo.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * Values shared by the editor's views while it is in the foreground; the editor clears it on pause.
 */
class SharedCache private constructor() {
    private val entries = ConcurrentHashMap<String, Any>()

    fun clear() = entries.clear()

    companion object {
        private val instance = SharedCache()

        @JvmStatic
        fun getInstance(): SharedCache = instance
    }
}
