/*
 * A TextureView base that draws frames through a Renderer on a render thread from ThreadUtils.
 * requestRender merges requests with two atomic flags: renderQueued keeps one renderRunnable in
 * the queue, and renderPending records requests made meanwhile so one more pass follows the frame.
 * On each new thread, every SetupInit the subclass declares runs once, and frames are skipped and
 * retried until isSetupComplete is true. Attaching requests a render and registers with the state
 * handler; detaching unregisters and queues renderer release on the render thread.
 */
package ly.img.android.lannovo.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.reflect.KProperty
import ly.img.android.opengl.egl.RenderThread
import ly.img.android.opengl.egl.Renderer
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.ThreadUtils
import statehandler.StateHandlerHolder

/**
 * This is a basic UI-TextureView that is used in this app. It renders its content on a render thread and
 * provides the correct scale of the ui measured pixel for circles or android draw methods that will use _pixels_
 * respectively _inner-size_ values.
 *
 *
 * The view sets its `UI-Density`, the display density scale of the device. Multiply your element sizes
 * in device(respective _inner_) pixel with this value.
 */
abstract class ImgLyUITextureView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextureView(context, attrs, defStyleAttr), StateHandlerHolder {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    final override val stateHandler = if (isInEditMode)
        StateHandler(context)
    else
        try {
            StateHandler.fromContext(context)
        } catch (e: StateHandler.ImgLyActivityMissingException) {
            throw RuntimeException("This view need an ImgLyActivity")
        }
    /**
     * This is the uiDensity scale that must be multiplied with some elements like
     * `width`, `height`, `scale`, `radius` to have equal sizes
     */
    protected var uiDensity = resources.displayMetrics.density

    protected var showState = stateHandler.getStateModel(EditorShowState::class.java)

    /**
     * True until isSetupComplete has been seen true; set again whenever a new render thread is
     * obtained.
     */
    private var pendingInit = true
    var isAttached: Boolean = false

    /**
     * True while the SetupInit initializers have not yet run on the current render thread.
     */
    private var setupPending = true
    private var renderThread: RenderThread? = null
    private val renderer: Renderer = Renderer()
    private val renderRunnable = Runnable {
        // The queued flag is cleared before drawing, so a request made during the frame queues a
        // fresh pass; only requests made between queueing and this point set renderPending.
        if (renderQueued.compareAndSet(true, false)) {
            if (renderer.isReady) {
                if (runSetupIfNeeded()) {
                    drawFrame()
                    renderer.update()
                    renderer.flush()
                    if (renderPending.compareAndSet(true, false)) {
                        requestRender()
                    }
                } else {
                    // Setup is not complete yet, so the pass is queued again and runSetupIfNeeded
                    // checks once more.
                    requestRender()
                }
            } else if (isAttached) {
                requestRender()
            }
        }
    }
    private val renderQueued = AtomicBoolean(false)
    private val renderPending = AtomicBoolean(false)
    private val setupInits = ArrayList<SetupInit<*>>()

    /**
     * Example: on a fresh thread the initializers run on the first call; if isSetupComplete is
     * false it returns false, later calls only poll isSetupComplete, and once it is true every
     * call returns true without checking.
     */
    private fun runSetupIfNeeded(): Boolean {
        if (pendingInit) {
            if (setupPending) {
                setupPending = false

                for (init in setupInits) {
                    init.initialize()
                }
            }
            val isComplete = isSetupComplete

            this.pendingInit = !isComplete
            return isComplete
        }

        return true
    }

    abstract val isSetupComplete: Boolean

    init {
        renderer.view = this
    }

    /**
     * Drops the renderer's reference back to this view.
     */
    protected fun finalize() {
        renderer.view = null
    }

    protected open fun onStateHandlerAttached(stateHandler: StateHandler) {
        requestRender()
    }

    protected open fun onStateHandlerDetached(stateHandler: StateHandler) {}

    public abstract fun drawFrame()

    /**
     * Posted to the UI thread; it clears both flags so the following requestRender always queues a
     * new pass.
     */
    fun requestReset() {
        post {
            renderQueued.set(false)
            renderPending.set(false)
            requestRender()
        }
    }

    fun requestRender() {
        if (renderQueued.compareAndSet(false, true)) {
            thread.queue(renderRunnable)
        } else {
            renderPending.set(true)
        }
    }

    /**
     * A thread that is no longer alive is replaced, and the setup flags are reset so the
     * initializers run again on the new thread.
     */
    private val thread: RenderThread
        get() {
            var thread = renderThread
            if (thread != null && !thread.isAlive) {
                thread = null
            }

            if (thread == null) {
                setupPending = true
                pendingInit = true
                thread = ThreadUtils.obtainRenderThread()

                renderThread = thread
            }

            return thread
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onStateHandlerAttached(stateHandler)
        isAttached = true
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        stateHandler.unregister(this)
        // Release is queued so it runs on the render thread rather than the caller's thread.
        thread.queue(Runnable { renderer.release() })
        onStateHandlerDetached(stateHandler)
    }

    /**
     * Marker held by a SetupInit until initialize runs.
     */
    object NoValue

    /**
     * Property delegate whose initializer runs on the render thread during setup; it adds itself
     * to setupInits when constructed, so each delegate a subclass declares is included.
     */
    inner class SetupInit<T>(private val initializer: () -> T) {
        private var value: Any? = NoValue

        @Suppress("UNCHECKED_CAST")
        fun get(): T = value as T

        operator fun getValue(ref: Any?, property: KProperty<*>): T = get()

        fun initialize() {
            value = initializer()
        }

        override fun toString() = get().toString()

        init {

            setupInits.add(this)
        }
    }

    companion object
}
