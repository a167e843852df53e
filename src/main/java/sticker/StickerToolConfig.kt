package sticker

/** Resource ids of the sticker tool. */
object StickerToolConfig {
    const val title = resources.R.string.sticker_title
}
