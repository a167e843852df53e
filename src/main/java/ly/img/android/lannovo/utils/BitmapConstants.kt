package ly.img.android.lannovo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Bitmaps the layers draw. */
object BitmapConstants {
    /** A 1 x 1 transparent bitmap: draws nothing. */
    @JvmField
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** The size (width, height) of the drawable [resId], read from its header. */
    @JvmStatic
    fun getResourceSize(context: Context, resId: Int): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resId, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * The image file at [path], scaled down by a power of two towards [width] (full size for a width of 0 or less):
     * with [atLeast] it stays at least [width] wide, else at most; null if it can't be decoded.
     */
    @JvmStatic
    fun decodeFile(path: String, width: Int, atLeast: Boolean): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        java.io.File(path).inputStream().use { BitmapFactory.decodeStream(it, null, options) }
        var sampleSize = 1
        if (width > 0) {
            while (if (atLeast) options.outWidth / (sampleSize * 2) >= width else options.outWidth / sampleSize > width) sampleSize *= 2
        }
        return java.io.File(path).inputStream().use { BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize }) }
    }

    /** The drawable [resId] decoded at its own size. */
    @JvmStatic
    fun loadBitmap(context: Context, resId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId, BitmapFactory.Options().apply { inScaled = false })
}
