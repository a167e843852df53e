package ly.img.android.lannovo.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import statehandler.StateHandlerHolder

/**
 * This Class is the basic RecyclerView that is used in this app. It provides the correct
 * scale of the ui measured pixel for circles or android draw methods that will use _pixel_
 * respectively _inner-size_ values.
 *
 *
 * The view sets it `UI-Density` that are the defined scale of the different screen sizes. To know how many _pixel_
 * values are than scaled in the ui.You need to multiplied with this value.
 */
open class ImgLyUIRecyclerView @JvmOverloads @Throws(StateHandler.ImgLyActivityMissingException::class) constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr), StateHandlerHolder {

    /**
     * In the layout editor preview a standalone StateHandler is used. Otherwise fromContext may
     * throw ImgLyActivityMissingException, as the constructor declares.
     */
    override val stateHandler = if (isInEditMode)
        StateHandler(context)
    else
        StateHandler.fromContext(context)
    /**
     * This iss the uiDensity scale that must be multiplied with some elements like
     * `width`, `height`, `scale`, `radius` to have equal sizes
     */
    protected var uiDensity = resources.displayMetrics.density

    protected open fun onStateHandlerAttached(stateHandler: StateHandler) {}

    protected open fun onStateHandlerDetached(stateHandler: StateHandler) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The hook runs before registration on attach. On detach, unregistration runs before the
        // hook.
        onStateHandlerAttached(stateHandler)
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregister(this)
        onStateHandlerDetached(stateHandler)
    }
}
