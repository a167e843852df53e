/*
 * Runs one step of a chain of GL rendering operations, where each step pulls its input by
 * rendering the step before it and can reuse its last preview result. Every operation keeps
 * separate back links for the preview chain and the export chain; these are set through the
 * nextOperation and nextExportOperation setters. Rendering starts at the chain's tail, and
 * requests travel back through requestSourceAnswer to earlier operations. Lazy SetupInit values
 * and setup() run on the first render, and again on the first render after onRelease. flagAsDirty
 * reports changes to a callback so the owner can schedule a new render.
 */
package ly.img.android.lannovo.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import kotlin.math.max
import kotlin.reflect.KProperty
import ly.img.android.opengl.canvas.GlOperator
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import rendering.RenderResult
import rendering.OperationRequest
import rendering.RenderAnswer
import rendering.RenderCache
import rendering.RenderRequest
import rendering.SourceRequest
import resources.AppResources
import statehandler.StateHandlerHolder
import app.gif.GlTexture

/**
 * Base class of an operation in the ROX rendering chain.
 * Each operation renders the result of its previous operation, separately for preview and export.
 */
abstract class RoxOperation : GlOperator(), StateHandlerHolder {
    /**
     * Must be bound through bindStateHandler before first use, because a lateinit read before that
     * throws.
     */
    override lateinit var stateHandler: StateHandler
    fun bindStateHandler(stateHandler: StateHandler) { this.stateHandler = stateHandler }
    /**
     * Read once when the operation is constructed, so later density changes are not picked up.
     */
    protected val uiDensity: Float = AppResources.resources().displayMetrics.density

    // Caching is only possible if a previous operation exists and can cache as well.
    protected var canCache: Boolean = true
        get() = field && prevOperation?.canCache == true
    /**
     * Set on creation, by flagAsDirty and by onRelease; cleared only when render recalculates.
     */
    protected var isDirty = true
    protected var needSetup = true
        private set
    /**
     * Holds the last preview result; it is only filled when caching is allowed and the request was
     * a preview.
     */
    protected var cache: RenderCache = RenderCache.empty()
    protected var cachedRequest: RenderRequest = RenderRequest.empty()
    private var prevOperation: RoxOperation? = null
    private var prevExportOperation: RoxOperation? = null

    private val sourceTextureId = -1
    var isHeadlessRendered = false

    private var callback: OperationCallback? = null

    /**
     * Declared before any subclass property, so SetupInit delegates created in subclass
     * initializers can register themselves here during construction.
     */
    private val setupBlocks: MutableList<SetupInit<*>> = mutableListOf()
    /**
     * Delegate whose initializer is deferred until render calls initialize(). Its value must not
     * be read before the first render has run setup.
     */
    protected inner class SetupInit<T : Any>(private var initializer: () -> T) {
        private var value: Any? = UnsetValue

        init {
            setupBlocks += this
        }

        @Suppress("UNCHECKED_CAST")
        fun value() = value as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return value()
        }

        fun initialize() {
            value = initializer()
        }

        override fun toString(): String {
            return value().toString()
        }
    }

    /**
     * Called on the first render and again on the first render after onRelease().
     */
    protected abstract fun setup()

    /**
     * Estimated memory consumption factor of this operation.
     *
     * @return The estimated memory Factor
     */
    protected abstract val estimatedMemoryConsumptionFactor: Float
    /**
     * Walks back through prevOperation to the chain's start and keeps the largest factor. For
     * factors 1.0, 2.5 and 1.5 along the chain, the result is 2.5.
     */
    protected val necessaryMemory: Float
        get() {
            var operation: RoxOperation = this
            var necessaryMemory = 0f
            while (true) {
                necessaryMemory = max(necessaryMemory, operation.estimatedMemoryConsumptionFactor)

                operation = operation.prevOperation ?: break
            }
            return necessaryMemory
        }

    protected open fun render(requested: OperationRequest): RenderResult {
        // Setup blocks are initialized before setup(), so setup() can already read delegated
        // values.
        if (needSetup) {
            needSetup = false
            setupBlocks.forEach { it.initialize() }
            setup()
        }

        val result = RenderCache.empty()

        // On a recalculation the fresh result is copied into the cache together with its request,
        // so a later identical preview request can be answered from the cache.
        if (isDirtyFor(requested)) {
            isDirty = false
            doOperation(requested, result)

            if (canCache && requested.isPreview) {
                cache.copyFrom(result)
                cachedRequest.copyFrom(requested)
            }
        } else {
            // Only reached when isDirtyFor found the cache valid and matching the request.
            result.copyFrom(cache)
        }
        return result
    }

    protected abstract fun doOperation(request: OperationRequest, result: RenderResult)

    /**
     * The callback set by the owning operator turns this into a render request.
     */
    open fun flagAsDirty() {
        isDirty = true
        callback?.onOperationDirty(this)
    }

    /**
     * Returns if this operation needs to recalculate it action with the given `requested`
     *
     * @param requested actual the rendering request.
     * @return `true` if this operation needs to recalculate
     */
    protected open fun isDirtyFor(requested: OperationRequest): Boolean {
        // Any single condition forces a recalculation. An export request always recalculates,
        // because the cache only ever holds preview results. A dirty previous operation also makes
        // this one dirty, and the check recurses back through the preview chain.
        return !canCache
            || isDirty
            || !requested.isPreview
            || !cache.isValid
            || cachedRequest != requested
            || prevOperation?.isDirtyFor(requested) == true
    }

    open fun onOperatorReleased() {
    }

    /**
     * Resets state so that the next render runs setup again and recalculates, since GL resources
     * from the old context are gone.
     */
    override fun onRelease() {
        needSetup = true
        isDirty = true
    }

    open fun requestSourceAsTexture(requestI: SourceRequest): GlTexture {
        // The answer is recycled once its texture is taken, so callers receive only the texture.
        return requestSourceAnswer(requestI).let { answer -> answer.texture().also { answer.recycle() } }
    }

    fun requestSourceAsTexture(dependOn: OperationRequest, block: SourceRequest.() -> Unit): GlTexture {
        // Copies the request so the block can adjust the source request without changing the
        // caller's request; the copy is recycled afterwards.
        val source = RenderRequest.copyOf(dependOn)
        block(source)
        val texture = requestSourceAsTexture(source)
        source.recycle()
        return texture
    }

    protected open fun requestSourceAnswer(requestI: SourceRequest): RenderAnswer {
        val requested = requestI.requested()

        return (
                when {
                    // Preview requests go to the preview chain's predecessor, and all other
                    // requests go to the export chain's predecessor.
                    requested.isPreview -> prevOperation
                    else -> prevExportOperation
                }
                ?. render(requested)
                ?. toAnswer()
            ) ?: run {
            // Reached when the chosen predecessor is missing or its render gives no answer.
            Log.e(
                "Error",
                "Missing previous operation for \"${this::class.java.simpleName}\", " +
                    "please specify a start operation e.g. a loader or a content generator"
            )

            prevOperation!!.render(requested).toAnswer()
        }
    }

    open fun requestSourceAsBitmap(requestI: SourceRequest): Bitmap {
        return requestSourceAnswer(requestI).let { answer -> answer.bitmap().also { answer.recycle() } }
    }

    /**
     * Returns the texture only when the answer reports it is done; any other status gives null.
     */
    open fun requestSourceAsTextureIfDone(requestI: SourceRequest): GlTexture? {
        return requestSourceAnswer(requestI).let { answer ->
            (if (answer.isDone) answer.texture() else null).also { answer.recycle() }
        }
    }

    /**
     * Looser than requestSourceAsTextureIfDone: any status other than None gives the texture.
     */
    open fun requestSourceAsTextureOrNull(requestI: SourceRequest): GlTexture? {
        return requestSourceAnswer(requestI).let { answer ->
            (if (answer.status() != RenderAnswer.Status.None) answer.texture() else null).also { answer.recycle() }
        }
    }

    /**
     * Returns the texture of the previous operation for the given request.
     *
     * @return The parent render result
     */
    fun sourceTextureAsRequested(dependOn: OperationRequest): GlTexture {
        val source = RenderRequest.copyOf(dependOn)
        val texture = requestSourceAsTexture(source)
        source.recycle()
        return texture
    }
    protected fun sourceTextureAsRequestedOrNull(dependOn: OperationRequest): GlTexture? {
        // An export request checks for an export predecessor and a preview request checks for a
        // preview predecessor, so a missing link returns null instead of reaching the error path.
        return if (hasPrevOperation(!dependOn.isPreview)) {
            val source = RenderRequest.copyOf(dependOn)
            val texture = requestSourceAsTextureOrNull(source)
            source.recycle()
            texture
        } else {
            null
        }
    }

    protected fun hasPrevOperation(isExport: Boolean): Boolean {
        return !isExport && prevOperation != null
                || isExport && prevExportOperation != null
    }

    override fun toString(): String {
        return "RoxOperation{" +
                "id=" + javaClass.name +
                '}'
    }

    /**
     * Follows nextOperation links until one is null; an operation with no next operation returns
     * itself.
     */
    fun last(): RoxOperation {
        var op: RoxOperation = this
        while (true) {
            op = op.nextOperation ?: return op
        }
    }

    fun lastAtExport(): RoxOperation {
        var op: RoxOperation = this
        while (true) {
            op = op.nextExportOperation ?: return op
        }
    }

    /**
     * Rendering always starts at the tail of the chosen chain, because each operation pulls its
     * input backward from there. A non-tail operation forwards the call to its tail. The tail
     * builds an empty request flagged for preview or export, renders it, and recycles both the
     * result and the request.
     */
    fun render(isPreview: Boolean) {
        if ((if (isPreview) nextOperation else nextExportOperation) != null) {
            when {
                isPreview -> last().render(true)
                else -> lastAtExport().render(false)
            }
        } else {
            val renderRequest = RenderRequest.empty()
            renderRequest.setPreview(isPreview)
            render(renderRequest).recycle()
            renderRequest.recycle()
        }
    }

    interface OperationCallback {
        fun onOperationDirty(operation: RoxOperation)
    }

    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    /**
     * Setting the next operation also points that operation's prevOperation back here, so backward
     * source requests follow the same chain.
     */
    var nextOperation: RoxOperation? = null
        set(value) {
            field = value
            field?.prevOperation = this
        }

    /**
     * returns the next at export operation.
     */
    var nextExportOperation: RoxOperation? = null
        set(value) {
            field = value
            field?.prevExportOperation = this
        }

    /**
     * Marks a SetupInit value as not yet initialized.
     */
    object UnsetValue
}
