// Stand-in for the OpenGL renderer's image texture (Texture): a GlTexture kept as a Bitmap in memory.
package app.gif

import android.opengl.GLES20

class Texture : GlTexture(GLES20.GL_TEXTURE_2D) {
    fun upload(bitmap: android.graphics.Bitmap) {
        this.bitmap = bitmap
    }
}
