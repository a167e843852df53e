package imglystickers

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.panels.item.OptionListItem
import ly.img.android.lannovo.ui.panels.item.StickerItem
import stickerconfig.ImageStickerConfig

/** A bundled sticker category [categoryId] titled [titleRes], of [stickers] (id, name, art); the first one's art is its thumbnail. */
open class StickerPack(private val categoryId: String, private val titleRes: Int, private val stickers: List<Triple<String, Int, Int>>) {
    /** The sticker assets, to put into the AssetConfig. */
    fun getStickerAssets(): List<ImageStickerConfig> = stickers.map { (id, _, art) -> ImageStickerConfig(id, ImageSource.create(art)) }

    /** The items of the stickers. */
    fun getStickerPack(): List<StickerItem> = stickers.map { (id, name, art) -> StickerItem(id, name, ImageSource.create(art)) }

    /** The category listing them. */
    fun getStickerCategory(): OptionListItem =
        OptionListItem(categoryId, titleRes, ImageSource.create(stickers.first().third), getStickerPack())
}
