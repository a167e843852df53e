package ly.img.android.lannovo.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * A plain view of the editor that follows its state: while attached it is registered with the
 * editor's [StateHandler], so the event table of its class reaches it.
 */
open class AbstractView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    val stateHandler: StateHandler by lazy { if (isInEditMode) StateHandler(context) else StateHandler.fromContext(context) }

    protected val uiDensity = resources.displayMetrics.density

    var isAttached = false
        private set

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttached = true
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isAttached = false
        stateHandler.unregister(this)
    }
}
