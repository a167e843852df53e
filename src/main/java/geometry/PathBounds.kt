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

    /** Moves the rectangle so that its centre is at [x], [y]. */
    fun centerAt(x: Float, y: Float): PathBounds = translate(x, y)

    /** Moves the rectangle so that its centre is at [x], [y]. */
    fun translate(x: Float, y: Float): PathBounds {
        offset(x - centerX(), y - centerY())
        return this
    }

    /** The rectangle rounded out to whole pixels. */
    fun obtainRoundOut(): android.graphics.Rect = android.graphics.Rect().also { roundOut(it) }

    /** Width over height. */
    fun aspectRatio(): Float = width() / height()

    fun setLeft(value: Float) { left = value }
    fun setTop(value: Float) { top = value }
    fun setBottom(value: Float) { bottom = value }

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

        /** The largest rectangle of aspect [width]:[height] that fits in 0, 0, [contextWidth], [contextHeight], centred there. */
        @JvmStatic
        fun generateCenteredRect(width: Double, height: Double, contextWidth: Double, contextHeight: Double): PathBounds {
            val scale = minOf(contextWidth / width, contextHeight / height)
            val w = (width * scale).toFloat()
            val h = (height * scale).toFloat()
            val left = ((contextWidth - w) / 2).toFloat()
            val top = ((contextHeight - h) / 2).toFloat()
            return obtain(left, top, left + w, top + h)
        }
        /** A rectangle given back together with [pool]. */
        @JvmStatic
        fun obtainIn(pool: PathBoundsPool): PathBounds = obtain().also { pool.recycleQueue().push(it); pool.attach(it) }

        /** A rectangle [left], [top], [right], [bottom], given back together with [pool] when there is one. */
        @JvmStatic
        fun obtainIn(pool: PathBoundsPool?, left: Float, top: Float, right: Float, bottom: Float): PathBounds =
            (if (pool != null) obtainIn(pool) else obtain()).also { it.set(left, top, right, bottom) }

        @JvmStatic
        fun obtainCopyOf(rect: android.graphics.RectF): PathBounds = obtain().also { it.set(rect.left, rect.top, rect.right, rect.bottom) }

        /**
         * Sets [target] to the rect of aspect [width]:[height] that fits inside [contextWidth] x [contextHeight] (or, with
         * [cover], covers it), at 0, 0.
         */
        @JvmStatic
        fun generateCenteredRect(target: PathBounds, width: Double, height: Double, contextWidth: Float, contextHeight: Float, cover: Boolean): PathBounds {
            val scale = if (cover) maxOf(contextWidth / width, contextHeight / height) else minOf(contextWidth / width, contextHeight / height)
            target.set(0f, 0f, (width * scale).toFloat(), (height * scale).toFloat())
            return target
        }

        @JvmStatic
        fun obtain(left: Int, top: Int, right: Int, bottom: Int): PathBounds = obtain(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

        /** An empty rectangle from the pool. */
        @JvmStatic
        fun obtainEmpty(): PathBounds = obtain()

        /** A rectangle that is never pooled. */
        @JvmStatic
        fun permanent(): PathBounds = PathBounds().also { it.permanent = true }

        @JvmStatic
        fun permanent(left: Float, top: Float, right: Float, bottom: Float): PathBounds =
            permanent().also { it.set(left, top, right, bottom) }
    }
}
