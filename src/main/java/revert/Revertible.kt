package revert

/**
 * A value that brings itself back to a state dumped earlier.
 */
interface Revertible {
    fun revertTo(state: Any?)
}
