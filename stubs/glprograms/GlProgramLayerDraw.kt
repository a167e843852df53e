// Stand-in for the OpenGL program that blends a layer's texture onto the image: keeps what it is given, draws nothing.
package glprograms

import android.graphics.RectF
import app.gif.GlTexture

class GlProgramLayerDraw {
    var texture: GlTexture? = null
        private set
    var opacity = 1f
        private set

    fun setTexture(texture: GlTexture) {
        this.texture = texture
    }

    fun setRect(rect: RectF) {}

    fun setOpacity(opacity: Float) {
        this.opacity = opacity
    }

    fun setCanvasTexture(texture: GlTexture) {}
}
