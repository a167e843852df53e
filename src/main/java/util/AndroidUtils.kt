package util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

/** Bitmap helpers. */
object AndroidUtils {
    /** A bitmap of [rect]'s size with [bitmap] drawn over it, moved by [x], [y]. */
    @JvmStatic
    fun drawBitmapInRect(bitmap: Bitmap, rect: RectF, x: Float, y: Float): Bitmap {
        val result = Bitmap.createBitmap(maxOf(1, Math.round(rect.width())), maxOf(1, Math.round(rect.height())), Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, null, RectF(x, y, x + rect.width(), y + rect.height()), null)
        return result
    }
}
