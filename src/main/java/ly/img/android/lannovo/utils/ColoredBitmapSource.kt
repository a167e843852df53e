package ly.img.android.lannovo.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import ly.img.android.lannovo.backend.decoder.ImageSource

/** An icon drawn from a [base] image with an [overlay] image tinted in a chosen colour on top. */
class ColoredBitmapSource(private val base: ImageSource, private val overlay: ImageSource) {
    /** The base with the overlay in [color]; both images at their own size. */
    fun getColoredBitmap(color: Int): Bitmap {
        val baseBitmap = base.getBitmap(-1, -1, false)
        val overlayBitmap = overlay.getBitmap(-1, -1, false)
        val width = maxOf(baseBitmap?.width ?: 1, overlayBitmap?.width ?: 1)
        val height = maxOf(baseBitmap?.height ?: 1, overlayBitmap?.height ?: 1)
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        baseBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        overlayBitmap?.let { canvas.drawBitmap(it, 0f, 0f, Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }) }
        return result
    }
}
