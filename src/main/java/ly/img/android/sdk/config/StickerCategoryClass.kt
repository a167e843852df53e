package ly.img.android.sdk.config

import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem

/** A sticker category of the configuration: a stock category by [identifier], or its own [items]. */
class StickerCategoryClass {
    var identifier: String? = null
    var name: String? = null
    var thumbnailURI: URI? = null
    var items: Array<ExistingStickerCategoryItem>? = null
    var provider: StickerProvider? = null
}

/** Supplies a category's stickers from elsewhere; applied with the stock category found under its identifier (or null). */
fun interface StickerProvider {
    fun applyOn(settingsList: SettingsList, category: IdentifiedOptionItem?)
}
