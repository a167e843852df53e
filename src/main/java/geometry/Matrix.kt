package geometry

import kotlin.math.atan2

/**
 * A pooled [android.graphics.Matrix] of the layers (image to screen, sprite placement): obtain one, recycle it when done.
 */
class Matrix : android.graphics.Matrix() {
    private var permanent = false

    /** Sets this matrix to map the corner points [src] onto [dst] (both as x, y pairs). */
    fun setPointMapping(src: FloatArray, dst: FloatArray): Boolean = setPolyToPoly(src, 0, dst, 0, minOf(src.size, dst.size) / 2)

    /** Maps [rect] in place. */
    fun mapRect(rect: PathBounds): Boolean = super.mapRect(rect)

    /** Maps a rotation in degrees: the matrix's own rotation is added, a mirroring matrix turns the other way. */
    fun mapRotation(degrees: Float): Float {
        val values = FloatArray(9).also { getValues(it) }
        val own = Math.toDegrees(atan2(values[MSKEW_Y], values[MSCALE_X]).toDouble()).toFloat()
        val mirrored = values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y] < 0
        return own + if (mirrored) -degrees else degrees
    }

    /** True if the matrix mirrors (its determinant is negative). */
    val isMirrored: Boolean
        get() = FloatArray(9).also { getValues(it) }.let { it[MSCALE_X] * it[MSCALE_Y] - it[MSKEW_X] * it[MSKEW_Y] < 0 }

    /** Gives this matrix back to the pool; a permanent one stays. */
    fun recycle() {
        if (permanent) return
        reset()
        synchronized(pool) { if (pool.size < POOL_SIZE) pool.add(this) }
    }

    companion object {
        private const val POOL_SIZE = 32
        private val pool = ArrayList<Matrix>()

        @JvmStatic
        fun obtain(): Matrix = synchronized(pool) { pool.removeLastOrNull() } ?: Matrix()

        /** A matrix recycled together with [pool]. */
        @JvmStatic
        fun obtainIn(pool: PathBoundsPool): Matrix = obtain().also { pool.recycleQueue().push(it); pool.attach(it) }

        /** A matrix that is never pooled. */
        @JvmStatic
        fun permanent(): Matrix = Matrix().also { it.permanent = true }
    }
}
