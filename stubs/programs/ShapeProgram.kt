// Stand-in for the OpenGL renderer's shape shader: holds its texture; drawing does nothing.
package programs

import app.gif.GlTexture

class ShapeProgram : GlProgram() {
    var texture: GlTexture? = null

    fun setTexture(texture: app.gif.Texture) {
        this.texture = texture
    }
}
