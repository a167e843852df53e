// Stand-in for the OpenGL program that draws the frame texture with an opacity matrix: keeps what it is given.
package programs

import android.graphics.ColorMatrix
import textures.GlImageTexture

class GlProgramFrameOpacity {
    var texture: GlImageTexture? = null
        private set
    var colorMatrix: ColorMatrix? = null
        private set

    fun prepare(glTexture: Int) {}

    fun setTexture(texture: GlImageTexture) {
        this.texture = texture
    }

    fun setColorMatrix(matrix: ColorMatrix) {
        colorMatrix = matrix
    }
}
