package ly.img.android.lannovo.backend.layer.base

import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * Base of the layers placed relative to the image or to its crop.
 */
abstract class BaseLayer(stateHandler: StateHandler) : LayerBase(stateHandler) {
    /** True if the layer lies on the cropped image rather than on the whole image. */
    abstract fun isRelativeToCrop(): Boolean
}
