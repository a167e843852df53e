package personalstickers

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.panels.item.OptionListItem
import resources.R
import stickertool.StickerTitles

/** The personal sticker category, empty until the user adds a sticker (UiConfigSticker.addPersonalSticker). */
class PersonalStickerSource : OptionListItem(
    "imgly_sticker_category_personal", StickerTitles.personalCategoryTitle,
    ImageSource.create(R.drawable.imgly_icon_add_personal_sticker), emptyList()
)
