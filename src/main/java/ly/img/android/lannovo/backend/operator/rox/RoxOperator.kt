/*
 * Owns one instance of each RoxOperation class and links those instances into a preview chain and
 * an export chain built from lists of classes. The same instance can appear in both chains,
 * because each chain uses its own next and previous links. Operations report changes through
 * onOperationDirty, which is forwarded to the render callback. Release frees each operation's GL
 * context on the GL thread and unregisters the operations from the state handler, and onRebound
 * registers them again.
 */
package ly.img.android.lannovo.backend.operator.rox

import ly.img.android.opengl.canvas.GlOperator
import ly.img.android.opengl.egl.GlThread
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.ThreadUtils

/**
 * Builds and renders the chains of [RoxOperation]s for preview and export.
 */
class RoxOperator(
    val stateHandler: StateHandler,
    val isHeadless: Boolean
) : GlOperator(), RoxOperation.OperationCallback {

    /**
     * Instances are reused across calls to setOperations and setExportOperations, so an operation
     * keeps its state when the chains are rebuilt.
     */
    private val operationsByClass: MutableMap<Class<out RoxOperation>, RoxOperation> =  mutableMapOf()

    private var headOperation: RoxOperation? = null
    private var exportHeadOperation: RoxOperation? = null

    private var renderCallback: RenderCallback? = null

    private fun attachOperation(operation: RoxOperation, isExport: Boolean) {
        // The appended operation is the new tail: a link left from an earlier chain is dropped.
        if (isExport) operation.nextExportOperation = null else operation.nextOperation = null
        // If the chain has a head, the operation is linked after the head's current tail.
        // Otherwise the operation becomes the head. For classes A, B, C the result is A→B→C with
        // head A.
        when {
            isExport -> (exportHeadOperation?.also { it.lastAtExport().nextExportOperation = operation } ?: operation).also {
                exportHeadOperation = it
            }
            else -> (headOperation?.also { it.last().nextOperation = operation } ?: operation).also {
                this.headOperation = it
            }
        }
    }

    /**
     * Created through newInstance, which needs a no-argument constructor. Wiring and registration
     * run only when an instance is first created.
     */
    private fun getOrCreateOperation(operationClass: Class<out RoxOperation>): RoxOperation {
        return operationsByClass.getOrPut(operationClass) {
            operationClass.newInstance().also {
                operation ->
                operation.bindStateHandler(stateHandler)
                operation.setCallback(this)
                operation.isHeadlessRendered = isHeadless
                stateHandler.register(operation)
            }
        }
    }

    private fun attachOperations(operationClasses: Array<out Class<out RoxOperation>>, isExport: Boolean) {
        when {
            // The head is cleared first so the new list replaces the old chain; operations are
            // appended in array order.
            isExport -> exportHeadOperation = null
            else -> headOperation = null
        }

        operationClasses.forEach { roxOperationClass ->
            getOrCreateOperation(roxOperationClass).let { operation -> attachOperation(operation, isExport) }
        }
    }

    override fun onOperationDirty(operation: RoxOperation) {
        renderCallback?.onRenderRequested()
    }

    fun setRenderCallback(callback: RenderCallback?) {
        renderCallback = callback
    }

    fun setExportOperations(vararg operations: Class<out RoxOperation>) {
        attachOperations(operations, true)
    }

    fun setOperations(vararg operations: Class<out RoxOperation>) {
        attachOperations(operations, false)
    }


    override fun onRebound() {
        super.onRebound()
        operationsByClass.forEach {
            stateHandler.register(it.value)
        }
    }

    override fun onRelease() {
        // GL contexts must be released on the GL thread, so the work is posted there when called
        // from another thread.
        if (Thread.currentThread() is GlThread) {
            operationsByClass.values.forEach {
                it.releaseGlContext()
            }
        } else {
            ThreadUtils.glThread()?.post {
                operationsByClass.values.forEach {
                    it.releaseGlContext()
                }
            }
        }
        // This loop runs right away, so when the GL release was posted it may run after these
        // operations are unregistered.
        operationsByClass.forEach {
            it.value.onOperatorReleased()
            stateHandler.unregister(it.value)
        }
    }

    fun render(isPreview: Boolean) {
        // Render delegates to the head, which forwards to its chain's tail. A chain that was never
        // set throws.
        val operation = if (isPreview) headOperation else exportHeadOperation
        if (operation == null) {
            throw RuntimeException("Operator can't render, because it has no Operations")
        }

        operation.render(isPreview)
    }

    interface RenderCallback {
        fun onRenderRequested()
    }
}
