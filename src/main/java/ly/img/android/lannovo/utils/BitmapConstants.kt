package ly.img.android.lannovo.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/** Bitmaps the layers draw. */
object BitmapConstants {
    /** The drawable [resId] decoded at its own size. */
    @JvmStatic
    fun loadBitmap(context: Context, resId: Int): Bitmap =
        BitmapFactory.decodeResource(context.resources, resId, BitmapFactory.Options().apply { inScaled = false })

    /** A 1 x 1 transparent bitmap: draws nothing. */
    @JvmField
    val NOTHING_BITMAP: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /** A bitmap shown where an image could not be read: a small red square. */
    @JvmStatic
    fun errorBitmap(): Bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }

    /** The size (width, height) of the drawable [resId], read from its header. */
    @JvmStatic
    fun getResourceSize(context: Context, resId: Int): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(context.resources, resId, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }
}
