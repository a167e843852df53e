package ly.img.android.lannovo.backend.layer.base

import android.graphics.Canvas
import android.graphics.Rect
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.TouchEvent
import rendering.RenderRequest

/**
 * A layer as the preview and the renderer see it: it is attached to the editor's UI, takes touches, draws its
 * UI over the image and its content into the rendering.
 */
interface LayerI {
    /** The layer is shown in the editor with [stateHandler]. */
    fun onAttachedToUI(stateHandler: StateHandler)

    fun onDetachedFromUI(stateHandler: StateHandler)

    /** Its tool opened (or it was selected): it takes touches. */
    fun onActivated()

    fun onDeactivated()

    /** True if the touch [event] hits this layer (a tap on it selects it). */
    fun doRespondOnClick(event: TouchEvent): Boolean

    /** A touch of a gesture on this layer. */
    fun onMotionEvent(event: TouchEvent)

    /** Draws the layer's UI (handles, frames) onto the preview's [canvas], in view pixels. */
    fun onDrawUI(canvas: Canvas)

    /** Draws the layer's content into the rendering of [requested]. */
    fun onDrawLayer(requested: RenderRequest)

    /** The image (its rect in image pixels) the layer lies on. */
    fun setImageRect(rect: Rect)

    /** The image's place in the view changed. */
    fun onWorldTransformationChanged(showState: EditorShowState)

    /** True if the layer draws UI. */
    fun getWillDrawUi(): Boolean
}
