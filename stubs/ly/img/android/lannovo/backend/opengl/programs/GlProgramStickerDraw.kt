// Stand-in for the GL shader program that draws a sticker or text texture: keeps the texture and the opacity it is
// given (GlLayerRect's stand-in draws with them); the other uniforms are ignored.
package ly.img.android.lannovo.backend.opengl.programs

import ly.img.android.opengl.textures.GlCanvasTexture

open class GlProgramStickerDraw {
    var texture: GlCanvasTexture? = null
        private set
    var opacity = 1f
        private set

    fun useFragmentShader(shader: String?) {}

    fun setTexture(texture: GlCanvasTexture) {
        this.texture = texture
    }

    fun setOpacity(opacity: Float) {
        this.opacity = opacity
    }

    fun setBackgroundColor(color: FloatArray) {}

    fun setAspectRatio(ratio: Float) {}

    fun setTextureRange(centerX: Float, centerY: Float, halfWidth: Float, halfHeight: Float) {}
}
