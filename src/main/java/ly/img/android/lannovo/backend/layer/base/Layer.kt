package ly.img.android.lannovo.backend.layer.base

import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * Base of the layers with content of their own (frame, text design).
 */
abstract class Layer(stateHandler: StateHandler) : BaseLayer(stateHandler)
