// Stand-in for the OpenGL renderer's colour-shift shader (prepares export tiles for the JPEG writer): draws its source into the texture being recorded.
package programs

import android.graphics.Canvas
import android.graphics.Rect
import app.gif.CopyTexture
import app.gif.GlTexture

class ColorShiftProgram : GlProgram() {
    var source: GlTexture? = null

    /** Draws [source] over the whole frame buffer that is recording. */
    fun transformToFramebuffer() {
        val from = source?.bitmap ?: return
        val to = CopyTexture.recording?.bitmap ?: return
        Canvas(to).drawBitmap(from, null, Rect(0, 0, to.width, to.height), null)
    }
}
