/*
 * Turns a set of optional sticker settings into the editor's sticker UI configuration. applyOn
 * first gathers whichever built-in sticker packs can be loaded. From them it builds two category
 * lists and one flat list of sticker items. It then writes each configured property into the
 * UiConfigSticker model taken from settingsList, covering the color palette, sticker tool options,
 * canvas quick options and the category lists. Properties are read only inside applyOn, so they
 * must be set before it is called. A NoClassDefFoundError is swallowed, either for a single pack
 * or for the rest of the method.
 */
package ly.img.android.sdk.config

import android.util.Log
import datasource.DataSourceIdItemList
import common.PlaceholderUri
import product.Product
import extrastickers.ExtraStickerPack
import imglystickers.ImglyStickerPack
import stickertool.StickerTitles
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigSticker
import ly.img.android.lannovo.ui.panels.item.AddPersonalStickerItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.ActivatableItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.panels.item.OptionListItem
import ly.img.android.lannovo.ui.panels.item.ThumbnailPairItem
import ly.img.android.lannovo.ui.panels.item.ToolOptionItem
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.ColorOptionItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.StickerItem
import config.ColorOption
import stickerconfig.ImageStickerConfig
import personalstickers.PersonalStickerSource
import resources.ColorResources
import resources.IconResources
import vesdkstickers.VesdkStickerPack

/**
 * Each property below stays null unless assigned, and applyOn treats null as "leave that part as
 * it is", except for categories, where null selects the default sticker sources.
 */
@Suppress("UNUSED")
class StickerClass {

    /**
     * Only NoClassDefFoundError is caught by the outer try, so a missing class partway through
     * keeps every change already made and skips the rest. The RuntimeExceptions thrown for missing
     * color values, identifiers or stickerURI propagate to the caller.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            // filteredSticker holds every category that loads, so custom categories can refer to
            // them by identifier. stickerSources holds only the categories shown by default when
            // categories is null.
            var filteredSticker: DataSourceIdItemList<IdentifiedOptionItem> = DataSourceIdItemList()
            val stickerSources: DataSourceIdItemList<IdentifiedOptionItem> = DataSourceIdItemList()
            // Each pack sits in its own try, so a pack whose classes are absent drops out alone
            // while the others are still added.
            try {
                filteredSticker.add(ImglyStickerPack.getStickerCategory())
                stickerSources.add(ImglyStickerPack.getStickerCategory())
            } catch (ignored: NoClassDefFoundError) {
            }
            try {
                filteredSticker.add(ExtraStickerPack.getStickerCategory())
                stickerSources.add(ExtraStickerPack.getStickerCategory())
            } catch (ignored: NoClassDefFoundError) {
            }
            try {
                filteredSticker.add(VesdkStickerPack.getStickerCategory())
                // The VESDK category can always be found by identifier, but it joins the default
                // list only when the product is VESDK.
                if (settingsList.product == Product.VESDK) {
                    stickerSources.add(VesdkStickerPack.getStickerCategory())
                }
            } catch (ignored: NoClassDefFoundError) {
            }
            try {
                // The personal sticker source is added for lookup only, never to the default list.
                filteredSticker.add(PersonalStickerSource())
            } catch (ignored: NoClassDefFoundError) {
            }
            // A flat list of every sticker from the three packs, independent of product, used to
            // resolve sticker items by identifier.
            val fullStickerList: DataSourceIdItemList<StickerItem> = DataSourceIdItemList()
            try {
                val stickerList = ImglyStickerPack.getStickerPack()
                fullStickerList.addAll(stickerList)
            } catch (ignored: NoClassDefFoundError) {
            }
            try {
                val stickerList = ExtraStickerPack.getStickerPack()
                fullStickerList.addAll(stickerList)
            } catch (ignored: NoClassDefFoundError) {
            }
            try {
                val stickerList = VesdkStickerPack.getStickerPack()
                fullStickerList.addAll(stickerList)
            } catch (ignored: NoClassDefFoundError) {
            }
            // The model is changed in place, so every edit below is visible to whoever else holds
            // this settings model.
            val uiConfigSticker = settingsList.getSettingsModel(UiConfigSticker::class.java)
            // The color list is rebuilt as the default sticker color followed by each palette
            // entry in order. For example, two palette entries give three items.
            colors?.let { colors ->
                uiConfigSticker.stickerColorList.let { stickerColorList ->
                    stickerColorList.clear()
                    stickerColorList.add(ColorOptionItem(ColorResources.defaultStickerColor))
                    for (stickerColor in colors) {
                        val name = stickerColor.name
                        // The list was already cleared, so an entry without a color value throws
                        // and leaves only the items added before it.
                        val colorValue = stickerColor.color?.value
                            ?: throw RuntimeException("Sticker color value is not defined")
                        stickerColorList.add(ColorItem(name, ColorOption(colorValue)))
                    }
                }
            }

            // This assigns a property on ImageStickerConfig itself, not on this config or settingsList.
            // It is only assigned when a mode is set.
            defaultPersonalStickerTintMode?.let { tintMode ->
                ImageStickerConfig.defaultOptions = when (tintMode) {
                    // Changes a value shared by every ImageStickerConfig rather than this sticker
                    // list, and it is skipped when the mode is null.
                    TintMode.NONE -> ImageStickerConfig.OptionMode.NO_OPTIONS
                    TintMode.SOLID -> ImageStickerConfig.OptionMode.SOLID_STICKER
                    TintMode.COLORIZED -> ImageStickerConfig.OptionMode.COLORIZED_STICKER
                    TintMode.ADJUSTMENTS -> ImageStickerConfig.OptionMode.ADJUSTMENT_OPTIONS
                }
            }

            // The option list is cleared and refilled in the order of actions, and repeated
            // actions add repeated items. For example, [OPACITY, COLOR] yields ToolOptionItem(13),
            // ThumbnailPairItem(2, 0) and ThumbnailPairItem(1, 0).
            actions?.let { actions ->
                uiConfigSticker.optionList.let { optionList ->
                    optionList.clear()
                    for (actionName in actions) {
                        when (actionName) {
                            StickerAction.BRIGHTNESS -> optionList.add(ToolOptionItem(12))
                            // COLOR is the only action that adds two items.
                            StickerAction.COLOR -> {
                                optionList.add(ThumbnailPairItem(2, 0))
                                optionList.add(ThumbnailPairItem(1, 0))
                            }
                            StickerAction.CONTRAST -> optionList.add(ToolOptionItem(10))
                            StickerAction.OPACITY -> optionList.add(ToolOptionItem(13))
                            StickerAction.REPLACE -> optionList.add(ToolOptionItem(14))
                            StickerAction.SATURATION -> optionList.add(ToolOptionItem(11))
                            StickerAction.STRAIGHTEN -> optionList.add(ToolOptionItem(5))
                            StickerAction.REMOVE_BACKGROUND -> optionList.add(ActivatableItem(
                                    15,
                                    StickerTitles.removeBackgroundTitle,
                                    IconResources.removeBackgroundIcon
                            ))
                            StickerAction.DURATION -> optionList.add(ToolOptionItem(16))
                            else -> {}
                        }
                    }
                }
            }

            // The three groups always appear in the fixed order add/delete, flip/front, undo/redo,
            // whatever order canvasActions uses. This branch does not clear quickOptionList
            // itself.
            canvasActions?.let { canvasActions ->
                uiConfigSticker.quickOptionList.let { quickOptionList ->
                    val addCrop = IconItem(
                            0,
                            StickerTitles.addTitle,
                            ImageSource.create(IconResources.addIcon)
                    )
                    val deleteCrop = IconItem(
                            7,
                            StickerTitles.deleteTitle,
                            ImageSource.create(IconResources.deleteIcon)
                    )
                    val flipCrop = IconItem(
                            3,
                            StickerTitles.flipTitle,
                            ImageSource.create(IconResources.flipIcon)
                    )
                    val toFront = IconToolItem(
                            6,
                            StickerTitles.toFrontTitle,
                            ImageSource.create(IconResources.toFrontIcon)
                    )
                    val undo = OptionItem(
                            9,
                            IconResources.undoIcon,
                            false
                    )
                    val redo = OptionItem(
                            8,
                            IconResources.redoIcon,
                            false
                    )
                    // Every item is built first and then kept only if its action is present, so a
                    // group can end up empty. For example, [REDO, ADD] gives [addCrop], [] and
                    // [redo].
                    val items = listOf(
                            listOfNotNull(
                                    if (canvasActions.contains(StickerCanvasAction.ADD)) addCrop else null,
                                    if (canvasActions.contains(StickerCanvasAction.DELETE)) deleteCrop else null
                            ),
                            listOfNotNull(
                                    if (canvasActions.contains(StickerCanvasAction.FLIP)) flipCrop else null,
                                    if (canvasActions.contains(StickerCanvasAction.BRINGTOFRONT)) toFront else null
                            ),
                            listOfNotNull(
                                    if (canvasActions.contains(StickerCanvasAction.UNDO)) undo else null,
                                    if (canvasActions.contains(StickerCanvasAction.REDO)) redo else null
                            )
                    )
                    SpacerItem.addSpacedGroups(0, quickOptionList, items)
                }
            }

            // Copying the property into a local val lets the null check smart-cast it for the loop
            // below.
            val categories = categories
            if (categories == null) {
                // Apply stickers without categories
                val stickerLists = ArrayList(stickerSources)

                if (personalStickers == true) {
                    stickerLists.add(0, AddPersonalStickerItem())
                }

                // This branch replaces the model's list, while the other branch clears and refills
                // the existing list in place.
                uiConfigSticker.setStickerLists(stickerLists)
            } else {
                uiConfigSticker.stickerLists.let { stickerLists ->
                    val assetMap = settingsList.assetConfig
                    stickerLists.clear()

                    // The personal sticker entry, when enabled, comes before every configured
                    // category.
                    if (personalStickers == true) {
                        stickerLists.add(AddPersonalStickerItem())
                    }

                    // For each category there are three cases. With items, a new OptionListItem is
                    // built. Without items but with a loaded category of that identifier, the
                    // loaded one is reused with overrides. Otherwise the category is logged and
                    // skipped.
                    for (category in categories) {
                        val stickerPackId = category.identifier ?: throw RuntimeException("Sticker category must have an identifier")
                        val fromFilter = filteredSticker.findById(stickerPackId, true)
                        // The provider receives the matching loaded category, which may be null.
                        category.provider?.applyOn(settingsList, fromFilter)

                        if (category.items != null) {
                            val stickerList = ArrayList<StickerItem>(category.items!!.size)

                            for (sticker in category.items!!) {
                                val stickerId = sticker.identifier
                                        ?: throw RuntimeException("Sticker item must have an identifier")
                                // A built-in sticker is reused. The name and thumbnail overrides
                                // below change that shared item, not a copy.
                                val foundItem = fullStickerList.findById(stickerId)

                                foundItem?.let {
                                    sticker.name?.let {
                                        foundItem.name = it
                                    }
                                    sticker.thumbnailURI?.uri?.let {
                                        foundItem.setThumbnailSource(ImageSource.create(it))
                                    }
                                }
                                var stickerItem = foundItem as? StickerItem

                                // An identifier that matches no built-in sticker becomes a custom
                                // sticker, which needs a stickerURI. A null tintMode maps to
                                // NO_OPTIONS here, unlike the default mode above, which is skipped
                                // when null.
                                if (stickerItem == null) {
                                    val stickerAsset = ImageStickerConfig(
                                            stickerId,
                                            (sticker.stickerURI?.uri?.let { ImageSource.create(it) })
                                                    ?: throw RuntimeException("Sticker stickerURI is missing"),
                                            when (sticker.tintMode) {
                                                null, TintMode.NONE -> ImageStickerConfig.OptionMode.NO_OPTIONS
                                                TintMode.SOLID -> ImageStickerConfig.OptionMode.SOLID_STICKER
                                                TintMode.COLORIZED -> ImageStickerConfig.OptionMode.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> ImageStickerConfig.OptionMode.ADJUSTMENT_OPTIONS
                                            }
                                    )

                                    // The new asset is registered in the map from settingsList.assetConfig
                                    // before its item is created.
                                    assetMap.putAssets(true, stickerAsset)
                                    // Without a thumbnail URI, the sticker image itself serves as
                                    // the thumbnail.
                                    val thumbnail = (sticker.thumbnailURI?.uri?.let { ImageSource.create(it) })
                                            ?: (sticker.stickerURI?.uri?.let { ImageSource.create(it) })

                                    stickerItem = StickerItem(stickerId, sticker.name, thumbnail)
                                }

                                stickerList.add(stickerItem)
                            }

                            // The category thumbnail is chosen in order: the category's own URI,
                            // the loaded category's thumbnail, the first item that has a thumbnail
                            // URI, then the placeholder. For example, with no category URI, no
                            // loaded category and items [a without, b with], b's thumbnail is
                            // used.
                            val thumbnail = category.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                    ?: fromFilter?.thumbnailSource ?: (category.items?.firstOrNull { it.thumbnailURI?.uri != null }?.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                            ?: ImageSource.create(PlaceholderUri.DEFAULT))

                            // The name stays null when neither the configuration nor a loaded
                            // category supplies one.
                            val categoryName = category.name ?: fromFilter?.name

                            val dataSourceIdItem = OptionListItem(
                                    stickerPackId,
                                    categoryName,
                                    thumbnail,
                                    stickerList
                            )

                            stickerLists.add(dataSourceIdItem)
                        } else if (fromFilter == null) {
                            // Only logged. A category that has no items and matches no loaded
                            // category is left out of the list.
                            Log.i("ConfigLoader", "Does not found sticker category with id $stickerPackId")
                        } else {
                            // These overrides change the loaded category object itself, which is
                            // also the one held in filteredSticker.
                            category.thumbnailURI?.uri?.let {
                                fromFilter.setThumbnailSource(ImageSource.create(it))
                            }
                            category.name?.let {
                                fromFilter.name = it
                            }

                            stickerLists.add(fromFilter)
                        }
                    }
                }
            }
        } catch (ignored: NoClassDefFoundError) {
        }
    }

    var defaultPersonalStickerTintMode: TintMode? = null
    var colors: Array<ColorPalette>? = null
    var actions: Array<StickerAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    var personalStickers: Boolean? = null
    var categories: Array<StickerCategoryClass>? = null
}
