// Stand-in for the OpenGL renderer's colour-shift shader (prepares export tiles for the JPEG writer): draws its source into the
// texture being recorded with rows and columns swapped, the layout the JPEG writer reads back "in swapped order".
package programs

import android.graphics.Canvas
import android.graphics.Matrix
import app.gif.CopyTexture
import app.gif.GlTexture

class ColorShiftProgram : GlProgram() {
    var source: GlTexture? = null

    /** Draws [source] transposed over the whole frame buffer that is recording. */
    fun transformToFramebuffer() {
        val from = source?.bitmap ?: return
        val to = CopyTexture.recording?.bitmap ?: return
        val transpose = Matrix().apply {
            setValues(floatArrayOf(0f, to.width / from.height.toFloat(), 0f, to.height / from.width.toFloat(), 0f, 0f, 0f, 0f, 1f))
        }
        Canvas(to).drawBitmap(from, transpose, null)
    }
}
