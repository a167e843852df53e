package paint

import brush.BrushInfo

/**
 * One stroke: its brush and its points (x, y pairs relative to the image).
 */
class PaintChunk(val brush: BrushInfo, points: FloatArray = FloatArray(0)) {
    private var data = points
    private var count = points.size

    val pointCount: Int
        get() = count / 2

    /** A copy of the points, x and y in turn. */
    val points: FloatArray
        get() = data.copyOf(count)

    fun addPoints(xy: FloatArray) {
        if (count + xy.size > data.size) data = data.copyOf(maxOf(count + xy.size, data.size * 2, 16))
        xy.copyInto(data, count)
        count += xy.size
    }
}
