// Stand-in for the OpenGL renderer's shader that prepares PNG data for read-back: draws its input texture over the whole frame
// buffer being recorded (the stand-in textures already hold ARGB pixels, so nothing is reordered).
package ly.img.android.opengl.programs

import android.graphics.Canvas
import android.graphics.Rect
import app.gif.CopyTexture
import app.gif.GlTexture

class GlProgramPreparePNGData {
    private var input: GlTexture? = null

    fun begin() {}

    fun setInputTexture(texture: GlTexture) {
        input = texture
    }

    fun end() {
        val from = input?.bitmap ?: return
        val to = CopyTexture.recording?.bitmap ?: return
        Canvas(to).drawBitmap(from, null, Rect(0, 0, to.width, to.height), null)
        input = null
    }
}
