package state

/** The holder of an editor session's state handler, under the name the render operations import. */
typealias StateHandlerHolder = statehandler.StateHandlerHolder
