package state

import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * A [statehandler.StateHandlerHolder] that gets its handler after it is made (e.g. a render operation made by
 * reflection).
 */
interface StateHandlerHolder : statehandler.StateHandlerHolder {
    override var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
