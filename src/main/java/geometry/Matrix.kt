package geometry

import kotlin.math.atan2

/**
 * An [android.graphics.Matrix] that also maps rotations.
 */
open class Matrix : android.graphics.Matrix() {

    /** Maps a rotation in degrees: the matrix's own rotation is added, a mirroring matrix turns the other way. */
    fun mapRotation(degrees: Float): Float {
        val values = FloatArray(9).also { getValues(it) }
        val own = Math.toDegrees(atan2(values[MSKEW_Y], values[MSCALE_X]).toDouble()).toFloat()
        val mirrored = values[MSCALE_X] * values[MSCALE_Y] - values[MSKEW_X] * values[MSKEW_Y] < 0
        return own + if (mirrored) -degrees else degrees
    }

    companion object {
        /** A matrix kept for the owner's whole life (never recycled). */
        @JvmStatic
        fun permanent() = Matrix()
    }
}
