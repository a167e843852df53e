package zm

import stickerconfig.ImageStickerConfig

/** The image sticker asset under the name the layer settings use. */
typealias ImageStickerAsset = ImageStickerConfig

/** A sticker of several variants (e.g. colours) of one image, the first being the default. */
class ImageStickerVariantsAsset(id: String, private val variants: List<ImageStickerConfig>) :
    ImageStickerConfig(id, variants.first().source, variants.first().optionMode) {

    override val variantCount: Int
        get() = variants.size

    fun getVariant(index: Int): ImageStickerConfig = variants[index]
}
