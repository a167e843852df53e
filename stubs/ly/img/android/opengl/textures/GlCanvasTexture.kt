// Stand-in for a GL texture filled through an Android Canvas: the texture is kept as a Bitmap in memory; locking
// gives a Canvas on it, and it is valid once something was drawn.
package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas

open class GlCanvasTexture {
    @Volatile
    var bitmap: Bitmap? = null
        private set
    private var drawn = false

    fun setFilter(filter: Int) {}

    @Synchronized
    fun setSize(width: Int, height: Int) {
        val current = bitmap
        if (current == null || current.width != width || current.height != height) {
            bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            drawn = false
        }
    }

    @Synchronized
    fun lockCanvas(): Canvas? = bitmap?.let { Canvas(it) }

    @Synchronized
    fun unlockCanvas() {
        drawn = true
    }

    fun isValid(): Boolean = bitmap != null && drawn

    fun getFragmentShader(): String? = null
}
