package geometry

/**
 * A rectangle of the render pipeline (image or tile area), pooled: obtain one, recycle it when done.
 */
class PathBounds : BoundsGetters() {
    private var permanent = false

    /** Orders the edges so that left <= right and top <= bottom. */
    fun normalize(): PathBounds {
        sort()
        return this
    }

    fun set(other: PathBounds): PathBounds {
        super.set(other)
        return this
    }

    /** Scales all edges by [scale]. */
    fun setScale(scale: Float) = set(left * scale, top * scale, right * scale, bottom * scale)

    fun setRight(right: Float) {
        this.right = right
    }

    fun toRect(): android.graphics.Rect = android.graphics.Rect().also { roundOut(it) }

    /** Grows the rectangle by [margin] on every side. */
    fun addMargin(margin: Float): PathBounds {
        set(left - margin, top - margin, right + margin, bottom + margin)
        return this
    }

    /** Scales the edges by [scale] about the origin. */
    fun scaleSize(scale: Float): PathBounds {
        set(left * scale, top * scale, right * scale, bottom * scale)
        return this
    }

    /** Fills the corners into [points] as x, y pairs: left top, left bottom, right top, right bottom. */
    fun fillCornerPoints(points: FloatArray): FloatArray {
        points[0] = left; points[1] = top
        points[2] = left; points[3] = bottom
        points[4] = right; points[5] = top
        points[6] = right; points[7] = bottom
        return points
    }

    /** Gives this rectangle back to the pool; a permanent one stays. */
    fun recycle() {
        if (permanent) return
        setEmpty()
        synchronized(pool) { if (pool.size < POOL_SIZE) pool.add(this) }
    }

    companion object {
        private const val POOL_SIZE = 64
        private val pool = ArrayList<PathBounds>()

        @JvmStatic
        fun obtain(): PathBounds = synchronized(pool) { pool.removeLastOrNull() } ?: PathBounds()

        @JvmStatic
        fun obtain(rect: android.graphics.Rect): PathBounds = obtain().also { it.set(rect) }

        @JvmStatic
        fun obtain(left: Float, top: Float, right: Float, bottom: Float): PathBounds =
            obtain().also { it.set(left, top, right, bottom) }

        /** A rectangle at 0, 0 of [width] x [height] scaled, keeping its aspect, to fit inside [maxWidth] x [maxHeight]. */
        @JvmStatic
        fun obtain(width: Float, height: Float, maxWidth: Int, maxHeight: Int): PathBounds {
            val scale = minOf(1f, maxWidth / width, maxHeight / height)
            return obtain(0f, 0f, width * scale, height * scale)
        }

        /** A rectangle given back together with [pool]. */
        @JvmStatic
        fun obtainIn(pool: PathBoundsPool): PathBounds = obtain().also { pool.recycleQueue().push(it); pool.attach(it) }

        /** A rectangle that is never pooled. */
        @JvmStatic
        fun permanent(): PathBounds = PathBounds().also { it.permanent = true }
    }
}
