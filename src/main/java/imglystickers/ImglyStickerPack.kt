package imglystickers

import resources.R

/** The bundled sticker category: a few shapes (placeholder art). */
object ImglyStickerPack : StickerPack("imgly_sticker_category_shapes", R.string.sticker_category_shapes, listOf(
    Triple("imgly_sticker_sun", R.string.sticker_sun, R.drawable.imgly_sticker_sun),
    Triple("imgly_sticker_heart", R.string.sticker_heart, R.drawable.imgly_sticker_heart),
    Triple("imgly_sticker_box", R.string.sticker_box, R.drawable.imgly_sticker_box),
    Triple("imgly_sticker_tree", R.string.sticker_tree, R.drawable.imgly_sticker_tree),
))
