// Stand-in for the OpenGL renderer's GL thread (an EGL context owner): a plain worker thread running queued work in order; no EGL context.
package ly.img.android.opengl.egl

import java.util.concurrent.LinkedBlockingQueue

open class GlThread(name: String = "GlThread") : Thread(name) {
    private val queue = LinkedBlockingQueue<Runnable>()
    private var lowPriority = false

    init {
        isDaemon = true
    }

    fun isLowPriority(): Boolean = lowPriority

    fun setLowPriority(lowPriority: Boolean) {
        this.lowPriority = lowPriority
    }

    /** Lets other threads run before a GL call is tried again. */
    fun yieldThread() = Thread.yield()

    /** Queues [runnable] to run on this thread. */
    fun post(runnable: Runnable) {
        queue.put(runnable)
    }

    /** Runs [block] on this thread and waits for its result (null if it failed). */
    fun <T> runSync(block: () -> T): T? {
        if (currentThread() === this) return block()
        val result = java.util.concurrent.FutureTask(java.util.concurrent.Callable { block() })
        post(result)
        return try {
            result.get()
        } catch (e: java.util.concurrent.ExecutionException) {
            null
        }
    }

    override fun run() {
        while (true) {
            val runnable = try {
                queue.take()
            } catch (e: InterruptedException) {
                return
            }
            try {
                runnable.run()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
