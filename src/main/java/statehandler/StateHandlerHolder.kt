package statehandler

import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * Something that holds the [StateHandler] of an editor session, e.g. the editor activity.
 */
interface StateHandlerHolder {
    val stateHandler: StateHandler
}
