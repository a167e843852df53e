package customstickers

import ly.img.android.lannovo.backend.decoder.ImageSource

/** Told by a custom sticker fragment when the user picked a sticker. */
interface CustomStickerListener {
    fun onCustomStickerSelected(imageSource: ImageSource)
}
