// Stand-in for the OpenGL renderer's image texture: the uploaded Bitmap is kept in memory.
package textures

import android.opengl.GLES20
import app.gif.GlTexture

open class GlImageTexture : GlTexture(GLES20.GL_TEXTURE_2D) {
    fun uploadBitmap(bitmap: android.graphics.Bitmap) {
        this.bitmap = bitmap
    }

    companion object {
        /** A texture drawn with linear filtering. */
        @JvmStatic
        fun LINEAR() = GlImageTexture()
    }
}
