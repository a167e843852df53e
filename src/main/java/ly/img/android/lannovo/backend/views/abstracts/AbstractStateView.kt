package ly.img.android.lannovo.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * A view of the editor that follows its state: while attached it is registered with the editor's
 * [StateHandler], so the event table of its class reaches it.
 */
open class AbstractStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val stateHandler: StateHandler by lazy { if (isInEditMode) StateHandler(context) else StateHandler.fromContext(context) }

    protected val uiDensity = resources.displayMetrics.density

    var isAttached = false
        private set

    protected open fun onStateHandlerAttached(stateHandler: StateHandler) {}

    protected open fun onStateHandlerDetached(stateHandler: StateHandler) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        onStateHandlerAttached(stateHandler)
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        stateHandler.unregister(this)
        onStateHandlerDetached(stateHandler)
    }
}
