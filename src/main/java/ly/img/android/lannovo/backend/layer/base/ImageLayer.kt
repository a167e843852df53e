package ly.img.android.lannovo.backend.layer.base

import app.gif.GlTexture
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import rendering.RenderRequest
import textures.GlImageTexture

/** A layer blended with the image drawn below it: it is given the texture holding that image. */
abstract class ImageLayer(stateHandler: StateHandler) : BaseLayer(stateHandler) {
    private val canvasTexture by LayerProperty { GlImageTexture() }

    override fun onDrawLayer(requested: RenderRequest) = onDrawLayer(requested, canvasTexture)

    abstract fun onDrawLayer(requested: RenderRequest, forCanvas: GlTexture)
}
