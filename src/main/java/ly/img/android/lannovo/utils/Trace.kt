package ly.img.android.lannovo.utils

import android.util.Log

/** Verbose trace of the render pipeline. */
object Trace {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.v(tag, message)
    }
}
