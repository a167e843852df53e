package ly.img.android.lannovo.utils

import android.graphics.ColorMatrix

/** Colour matrices of the layer programs. */
object ColorMatrixFactory {
    /** Keeps the colours and scales the alpha by [opacity]. */
    @JvmStatic
    fun generateOpacityMatrix(opacity: Float): ColorMatrix = ColorMatrix().apply { setScale(1f, 1f, 1f, opacity) }
}
