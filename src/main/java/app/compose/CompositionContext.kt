package app.compose

/**
 * A value with an undo history: [set] records, [undo] steps back, [clear] returns to the start.
 */
interface CompositionContext<T> {
    fun getCurrent(): T

    fun set(value: T)

    fun clear()

    /** By default the same as [clear]. */
    fun reset() = clear()

    fun undo()

    /** By default there is nothing to redo. */
    fun redo() {}
}
