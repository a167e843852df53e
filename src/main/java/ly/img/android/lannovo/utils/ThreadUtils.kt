package ly.img.android.lannovo.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Semaphore
import ly.img.android.opengl.canvas.GlThreadRunner
import ly.img.android.opengl.egl.GlThread
import ly.img.android.opengl.egl.RenderThread

/**
 * Runs work on the main thread or on the shared worker thread.
 */
class ThreadUtils {

    /** UI work: invoking it runs it now on the main thread, else posts it there. */
    abstract class UiTask : Runnable {
        operator fun invoke() = runOnMainThread { run() }
    }

    /** Work for the main thread. */
    abstract class MainThreadRunnable : Runnable {
        abstract override fun run()

        /** Runs this on the main thread: queued behind the work already there. */
        fun post() {
            mainHandler.post(this)
        }
    }

    /** Named work for the worker thread. */
    abstract class WorkerThreadRunnable(val name: String) : Runnable {
        abstract override fun run()

        /** Runs this on the shared worker thread. */
        fun execute() = getWorker().addTask(this)
    }

    /** Named work for the worker thread (e.g. loading a layer's image). */
    abstract class Task(name: String) : WorkerThreadRunnable(name)

    /** Named work run in order on a worker thread of its own name: a queued run waits for the one before. */
    abstract class SequencedThreadRunnable(val name: String) : Runnable {
        abstract override fun run()

        fun enqueue() {
            sequencedWorker(name).execute(this)
        }
    }

    /** Work that [start] runs on a new thread of its own, named [name]. */
    abstract class NamedRunnable(val name: String) : Runnable {
        fun start() = Thread(this, name).start()
    }

    /** Work on a thread of its own, named [name]. */
    abstract class NamedThread(name: String) : Thread(name) {
        abstract override fun run()
    }

    /** One background thread that runs its tasks in order. */
    class Worker internal constructor() {
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "EditorWorker").apply { isDaemon = true } }

        fun addTask(task: WorkerThreadRunnable) {
            executor.execute(task)
        }
    }

    companion object {
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val sharedWorker by lazy { Worker() }
        // A semaphore, not a lock: EditorSaveState.startExport takes it on the thread that starts the export, before
        // queuing the GL job; it is given back on the main thread after the export's callback, or on the GL thread if the job fails.
        private val glRenderingLock = Semaphore(1)

        /** The thread the renderer runs on. */
        @JvmStatic
        fun glThread(): GlThread = GlThreadRunner.glThread()

        /** Holds back preview rendering (e.g. while an export renders) until [unlockGlRendering]. */
        @JvmStatic
        fun lockGlRendering() = glRenderingLock.acquire()

        @JvmStatic
        fun unlockGlRendering() = glRenderingLock.release()

        /** A render thread for a UI texture view. */
        @JvmStatic
        fun obtainRenderThread(): RenderThread = RenderThread()

        @JvmStatic
        fun thisIsUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

        /** Runs [runnable] now when called on the main thread, else posts it there. */
        @JvmStatic
        fun runOnMainThread(runnable: MainThreadRunnable) {
            if (thisIsUiThread()) runnable.run() else mainHandler.post(runnable)
        }

        /** Runs [block] now when called on the main thread, else posts it there. */
        @JvmStatic
        fun runOnMainThread(block: () -> Unit) {
            if (thisIsUiThread()) block() else mainHandler.post(block)
        }

        /** Runs [block] on the main thread and gives its result, waiting for it when called from another thread. */
        @JvmStatic
        fun <T> runOnMainThreadSync(block: () -> T): T {
            if (thisIsUiThread()) return block()
            val task = java.util.concurrent.FutureTask(block)
            mainHandler.post(task)
            return task.get()
        }

        @JvmStatic
        fun getWorker(): Worker = sharedWorker

        private val sequencedWorkers = HashMap<String, java.util.concurrent.ExecutorService>()

        private fun sequencedWorker(name: String) = synchronized(sequencedWorkers) {
            sequencedWorkers.getOrPut(name) { Executors.newSingleThreadExecutor { Thread(it, name).apply { isDaemon = true } } }
        }
    }
}
