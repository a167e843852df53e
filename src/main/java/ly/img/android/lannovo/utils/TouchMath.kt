package ly.img.android.lannovo.utils

import kotlin.math.hypot

/** Distances of touch gestures. */
object TouchMath {
    /**
     * How much farther from the gesture centre the pointer is now than the point [x], [y] is: dragging a handle at
     * [x], [y] away from the centre gives a positive delta, towards it a negative one.
     */
    @JvmStatic
    fun distanceDelta(diff: TouchEvent.TransformDiff, x: Float, y: Float): Float =
        hypot(diff.x2 - diff.centerX, diff.y2 - diff.centerY) - hypot(x - diff.centerX, y - diff.centerY)
}
