// Stand-in for the OpenGL render thread of the UI texture views (an EGL context owner): queued frames run in order on
// the main thread; no EGL context.
package ly.img.android.opengl.egl

import android.os.Handler
import android.os.Looper

open class RenderThread {
    private val handler = Handler(Looper.getMainLooper())

    val isAlive: Boolean
        get() = true

    fun queue(runnable: Runnable) {
        handler.post(runnable)
    }
}
