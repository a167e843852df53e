package model

/**
 * An object handed out by a [Pool]: [recycle] gives it back, [reset] clears it for its next use.
 */
interface Recyclable {
    fun recycle()

    fun reset()

    fun getParent(): Recyclable?

    fun setParent(parent: Recyclable?)
}
