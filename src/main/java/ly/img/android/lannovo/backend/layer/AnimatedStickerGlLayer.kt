package ly.img.android.lannovo.backend.layer

import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/** The sticker layer of the video editor (the renderer animates GIF stickers there); drawn here as its first frame. */
open class AnimatedStickerGlLayer(stateHandler: StateHandler, settings: ImageStickerLayerSettings) : StickerLayer(stateHandler, settings)
