package ly.img.android.lannovo.utils

import android.graphics.ColorMatrix

/** Colour matrices of the sprite adjustments; each leaves the colours unchanged at its neutral value. */
object ColorMatrixUtils {
    /** [value] -1 (grey) .. 0 (unchanged) .. 1 (twice as saturated). */
    @JvmStatic
    fun saturation(value: Float) = ColorMatrix().apply { setSaturation(1f + value) }

    /** [value] -1 .. 0 (unchanged) .. 1: the channels scale around mid-grey. */
    @JvmStatic
    fun contrast(value: Float): ColorMatrix {
        val scale = 1f + value
        val offset = 128f * (1f - scale)
        return ColorMatrix(floatArrayOf(
            scale, 0f, 0f, 0f, offset,
            0f, scale, 0f, 0f, offset,
            0f, 0f, scale, 0f, offset,
            0f, 0f, 0f, 1f, 0f,
        ))
    }

    /** [value] -1 .. 0 (unchanged) .. 1: a share of 255 added to every channel. */
    @JvmStatic
    fun brightness(value: Float): ColorMatrix {
        val offset = 255f * value
        return ColorMatrix(floatArrayOf(
            1f, 0f, 0f, 0f, offset,
            0f, 1f, 0f, 0f, offset,
            0f, 0f, 1f, 0f, offset,
            0f, 0f, 0f, 1f, 0f,
        ))
    }

    /** [value] 0 (invisible) .. 1 (unchanged): the alpha is scaled. */
    @JvmStatic
    fun opacity(value: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, value) }
}
