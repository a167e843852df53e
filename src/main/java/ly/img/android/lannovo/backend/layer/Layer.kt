package ly.img.android.lannovo.backend.layer

import ly.img.android.lannovo.backend.layer.base.LayerBase
import ly.img.android.lannovo.backend.model.state.AbsLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * Base of the layers made for one layer settings entry of the [ly.img.android.lannovo.backend.model.state.LayerListSettings].
 */
abstract class Layer(stateHandler: StateHandler, @Suppress("UNUSED_PARAMETER") layerSettings: AbsLayerSettings) : LayerBase(stateHandler) {
    /** True if the layer lies on the cropped image rather than on the whole image. */
    abstract val isRelativeToCrop: Boolean
}
