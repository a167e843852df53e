package state

/**
 * Listens to the events of one settings model.
 */
fun interface StateListener {
    fun onStateChangeEvent(event: String)
}
