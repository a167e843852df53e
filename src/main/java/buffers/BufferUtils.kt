package buffers

import android.graphics.Bitmap

/** A pixel buffer (ARGB, row by row) read back from a texture; reused while its size fits. */
class BufferUtils {
    var width = 0
        private set
    var height = 0
        private set
    private var pixels = IntArray(0)

    /** Takes the pixels of [bitmap]. */
    fun put(bitmap: Bitmap): BufferUtils {
        width = bitmap.width
        height = bitmap.height
        if (pixels.size != width * height) pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        return this
    }

    fun toBitmap(): Bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}
