package vesdkstickers

import imglystickers.StickerPack
import resources.R

/** The sticker category of the video product (placeholder art), listed by default only there. */
object VesdkStickerPack : StickerPack("imgly_sticker_category_video", R.string.sticker_category_video, listOf(
    Triple("imgly_sticker_play", R.string.sticker_play, R.drawable.imgly_sticker_play),
))
