package imglystickers

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.panels.item.OptionListItem
import ly.img.android.lannovo.ui.panels.item.StickerItem
import resources.R
import stickerconfig.ImageStickerConfig

/** The bundled sticker category: a few shapes (placeholder art). */
object ImglyStickerPack {
    private val stickers = listOf(
        Triple("imgly_sticker_sun", R.string.sticker_sun, R.drawable.imgly_sticker_sun),
        Triple("imgly_sticker_heart", R.string.sticker_heart, R.drawable.imgly_sticker_heart),
        Triple("imgly_sticker_box", R.string.sticker_box, R.drawable.imgly_sticker_box),
        Triple("imgly_sticker_tree", R.string.sticker_tree, R.drawable.imgly_sticker_tree),
    )

    /** The sticker assets, to put into the AssetConfig. */
    @JvmStatic
    fun getStickerAssets(): List<ImageStickerConfig> = stickers.map { (id, _, art) -> ImageStickerConfig(id, ImageSource.create(art)) }

    /** The items of the stickers. */
    @JvmStatic
    fun getStickerPack(): List<StickerItem> = stickers.map { (id, name, art) -> StickerItem(id, name, ImageSource.create(art)) }

    /** The category listing them. */
    @JvmStatic
    fun getStickerCategory(): OptionListItem =
        OptionListItem("imgly_sticker_category_shapes", R.string.sticker_category_shapes, ImageSource.create(R.drawable.imgly_sticker_sun), getStickerPack())
}
