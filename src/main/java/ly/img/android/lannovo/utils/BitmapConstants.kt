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
}
