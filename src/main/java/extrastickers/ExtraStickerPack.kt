package extrastickers

import imglystickers.StickerPack
import resources.R

/** The optional extra sticker category (placeholder art). */
object ExtraStickerPack : StickerPack("imgly_sticker_category_extras", R.string.sticker_category_extras, listOf(
    Triple("imgly_sticker_star", R.string.sticker_star, R.drawable.imgly_sticker_star),
))
