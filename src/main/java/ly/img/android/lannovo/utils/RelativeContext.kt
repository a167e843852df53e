package ly.img.android.lannovo.utils

import android.graphics.Rect

/**
 * Points relative to [rect]: its left/top edge is 0, its right/bottom edge 1.
 */
class RelativeContext(rect: Rect) {
    private val rect = Rect(rect)

    /** The x, y pairs of [points] made relative to the rect (a new array). */
    fun mapPoints(points: FloatArray): FloatArray = FloatArray(points.size) { i ->
        if (i % 2 == 0) (points[i] - rect.left) / rect.width() else (points[i] - rect.top) / rect.height()
    }
}
