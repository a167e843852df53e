package handles

/** A handle of a sprite's edit UI at [x], [y] (view pixels) that a finger can drag. */
open class DragElement(private val handleType: SpriteHandler.HandleType, private val x: Float, private val y: Float) {
    fun getHandleType(): SpriteHandler.HandleType = handleType

    fun x(): Float = x

    fun y(): Float = y
}
