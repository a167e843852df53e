// Stand-in for the OpenGL renderer's GlThreadRunner: runs work on one shared GlThread stand-in (no EGL context is made).
package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread

object GlThreadRunner {
    private var thread: GlThread? = null

    /** The shared GL thread, started on first use. */
    @JvmStatic
    @Synchronized
    fun glThread(): GlThread = thread ?: GlThread().also {
        it.start()
        thread = it
    }

    @JvmStatic
    fun runOnGlThread(runnable: Runnable) {
        if (Thread.currentThread() is GlThread) runnable.run() else glThread().post(runnable)
    }
}
