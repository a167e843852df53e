package ly.img.android.lannovo.utils

import android.graphics.ColorMatrix

/** Colour matrices of the sprite adjustments; each value is 0 for no change. */
object ColorMatrixUtils {
    /** -1 grey .. 0 unchanged .. 1 twice as saturated. */
    @JvmStatic
    fun saturation(value: Float) = ColorMatrix().apply { setSaturation(1f + value) }

    /** -1 flat grey .. 0 unchanged .. 1 twice the contrast, about mid grey. */
    @JvmStatic
    fun contrast(value: Float): ColorMatrix {
        val scale = 1f + value
        val offset = 128f * (1f - scale)
        return ColorMatrix(floatArrayOf(scale, 0f, 0f, 0f, offset, 0f, scale, 0f, 0f, offset, 0f, 0f, scale, 0f, offset, 0f, 0f, 0f, 1f, 0f))
    }

    /** -1 black .. 0 unchanged .. 1 white, added to each channel. */
    @JvmStatic
    fun brightness(value: Float): ColorMatrix {
        val offset = 255f * value
        return ColorMatrix(floatArrayOf(1f, 0f, 0f, 0f, offset, 0f, 1f, 0f, 0f, offset, 0f, 0f, 1f, 0f, offset, 0f, 0f, 0f, 1f, 0f))
    }

    /** Alpha multiplied by [value] (1 unchanged). */
    @JvmStatic
    fun opacity(value: Float) = ColorMatrix().apply { setScale(1f, 1f, 1f, value) }
}
