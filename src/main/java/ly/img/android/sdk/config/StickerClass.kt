package ly.img.android.sdk.config

import android.util.Log
import ap.DataSourceIdItemList
import core.DefaultIcons
import core.Product
import extrastickers.ExtraStickerPack
import imglystickers.ImglyStickerPack
import labels.StickerToolConfig
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigSticker
import ly.img.android.lannovo.ui.panels.item.a0_2
import ly.img.android.lannovo.ui.panels.item.a_2
import ly.img.android.lannovo.ui.panels.item.b0_2
import ly.img.android.lannovo.ui.panels.item.c_2
import ly.img.android.lannovo.ui.panels.item.d0_2
import ly.img.android.lannovo.ui.panels.item.e0_2
import ly.img.android.lannovo.ui.panels.item.f0_2
import ly.img.android.lannovo.ui.panels.item.g0_2
import ly.img.android.lannovo.ui.panels.item.j_2
import ly.img.android.lannovo.ui.panels.item.k_2
import ly.img.android.lannovo.ui.panels.item.w_2
import ly.img.android.lannovo.ui.panels.item.x_2
import model.ColorValue
import model.StickerAsset
import personalstickers.PersonalStickerSource
import resources.ColorResources
import resources.IconResources
import vesdkstickers.VesdkStickerPack

@Suppress("UNUSED")
class StickerClass {

    fun applyOn(settingsList: SettingsList) {
        // A NoClassDefFoundError anywhere in this block ends the whole method silently. Settings
        // already applied before the failing step stay in place.
        try {
            // filteredSticker holds every category found on the classpath and is only used to look
            // categories up by identifier. stickerSources is the list shown when no categories are
            // configured.
            var filteredSticker: DataSourceIdItemList<a_2> = DataSourceIdItemList()
            val stickerSources: DataSourceIdItemList<a_2> = DataSourceIdItemList()
            // Each pack gets its own try, so a pack missing from the classpath is skipped and the
            // rest still load.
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
                // The VESDK category can always be looked up by identifier, but it is only shown
                // by default for the VESDK product.
                if (settingsList.h() == Product.VESDK) {
                    stickerSources.add(VesdkStickerPack.getStickerCategory())
                }
            } catch (ignored: NoClassDefFoundError) {
            }
            try {
                // The personal source is only added to the lookup list. The default list gets its
                // personal entry from personalStickers instead.
                filteredSticker.add(PersonalStickerSource())
            } catch (ignored: NoClassDefFoundError) {
            }
            // This flat list of single stickers from every pack lets category items reuse a
            // bundled sticker by identifier.
            val fullStickerList: DataSourceIdItemList<x_2> = DataSourceIdItemList()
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
            val uiConfigSticker = settingsList.getSettingsModel(UiConfigSticker::class.java) as UiConfigSticker
            // When colors is null, the existing list is kept. Otherwise the list is replaced, and
            // the default sticker color always comes first. For example, two palette entries give
            // three items, and an empty array leaves only the default.
            colors?.let { colors ->
                uiConfigSticker.g0().let { stickerColorList2 ->
                    stickerColorList2.clear()
                    stickerColorList2.add(k_2(ColorResources.defaultStickerColor))
                    for (stickerColor in colors) {
                        val name = stickerColor.name
                        val colorValue = stickerColor.color?.value
                            ?: throw RuntimeException("Sticker color value is not defined")
                        stickerColorList2.add(j_2(name, ColorValue(colorValue)))
                    }
                }
            }

            // This assigns a property on StickerAsset itself, not on this config or settingsList.
            // It is only assigned when a mode is set.
            defaultPersonalStickerTintMode?.let { tintMode ->
                StickerAsset.defaultOptions = when (tintMode) {
                    TintMode.NONE -> StickerAsset.Options.NO_OPTIONS
                    TintMode.SOLID -> StickerAsset.Options.SOLID
                    TintMode.COLORIZED -> StickerAsset.Options.COLORIZED
                    TintMode.ADJUSTMENTS -> StickerAsset.Options.ADJUSTMENT_OPTIONS
                }
            }

            // A non-null array replaces the option list in the given order. Duplicate actions add
            // duplicate entries, and actions not listed here are ignored.
            actions?.let { actions ->
                uiConfigSticker.e0().let { optionList3 ->
                    optionList3.clear()
                    for (actionName in actions) {
                        when (actionName) {
                            StickerAction.BRIGHTNESS -> optionList3.add(g0_2(12))
                            // COLOR adds two entries.
                            StickerAction.COLOR -> {
                                optionList3.add(f0_2(2, 0))
                                optionList3.add(f0_2(1, 0))
                            }
                            StickerAction.CONTRAST -> optionList3.add(g0_2(10))
                            StickerAction.OPACITY -> optionList3.add(g0_2(13))
                            StickerAction.REPLACE -> optionList3.add(g0_2(14))
                            StickerAction.SATURATION -> optionList3.add(g0_2(11))
                            StickerAction.STRAIGHTEN -> optionList3.add(g0_2(5))
                            StickerAction.REMOVE_BACKGROUND -> optionList3.add(c_2(
                                    15,
                                    StickerToolConfig.removeBackgroundTitle,
                                    IconResources.removeBackgroundIcon
                            ))
                            StickerAction.DURATION -> optionList3.add(g0_2(16))
                            else -> {}
                        }
                    }
                }
            }

            canvasActions?.let { canvasActions ->
                uiConfigSticker.f0().let { quickOptionList4 ->
                    val addCrop = b0_2(
                            0,
                            StickerToolConfig.addTitle,
                            ImageSource.create(IconResources.addIcon)
                    )
                    val deleteCrop = b0_2(
                            7,
                            StickerToolConfig.deleteTitle,
                            ImageSource.create(IconResources.deleteIcon)
                    )
                    val flipCrop = b0_2(
                            3,
                            StickerToolConfig.flipTitle,
                            ImageSource.create(IconResources.flipIcon)
                    )
                    val toFront = b0_2(
                            6,
                            StickerToolConfig.toFrontTitle,
                            ImageSource.create(IconResources.toFrontIcon)
                    )
                    val undo = w_2(
                            9,
                            IconResources.undoIcon,
                            false
                    )
                    val redo = w_2(
                            8,
                            IconResources.redoIcon,
                            false
                    )
                    // The groups always keep this order no matter the order in canvasActions, and
                    // a group can end up empty. For example, [UNDO, ADD] gives [[add], [],
                    // [undo]].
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
                    d0_2.b(0, quickOptionList4, items)
                }
            }

            // The property is copied to a local so the null check below smart-casts.
            val categories = categories
            if (categories == null) {
                // Apply stickers without categories
                val stickerLists = ArrayList(stickerSources)

                if (personalStickers == true) {
                    stickerLists.add(0, a0_2())
                }

                uiConfigSticker.m0(stickerLists)
            } else {
                // The existing list is cleared and rebuilt in the configured category order. The
                // personal entry, if enabled, comes first.
                uiConfigSticker.k0().let { stickerLists ->
                    val assetMap = settingsList.c()
                    stickerLists.clear()

                    if (personalStickers == true) {
                        stickerLists.add(a0_2())
                    }

                    for (category in categories) {
                        // Like the other RuntimeExceptions here, this is not caught by the outer
                        // catch.
                        val stickerPackId = category.identifier ?: throw RuntimeException("Sticker category must have an identifier")
                        // fromFilter may be null; the branches below handle both cases.
                        val fromFilter = filteredSticker.U(stickerPackId, true)
                        category.provider?.applyOn(settingsList, fromFilter)

                        // With items given, a new category is built from them, even when
                        // fromFilter matched.
                        if (category.items != null) {
                            val stickerList = ArrayList<x_2>(category.items!!.size)

                            for (sticker in category.items!!) {
                                val stickerId = sticker.identifier
                                        ?: throw RuntimeException("Sticker item must have an identifier")
                                val foundItem = fullStickerList.X(stickerId)

                                // A matched bundled sticker is changed in place, so its name and
                                // thumbnail overrides show wherever that item is used.
                                foundItem?.let {
                                    sticker.name?.let {
                                        foundItem.name = it
                                    }
                                    sticker.thumbnailURI?.uri?.let {
                                        foundItem.setThumbnailSource(ImageSource.create(it))
                                    }
                                }
                                var stickerItem = foundItem as? x_2

                                // An identifier not found among the bundled stickers needs a
                                // stickerURI. Without one, an exception is thrown.
                                if (stickerItem == null) {
                                    val stickerAsset = StickerAsset(
                                            stickerId,
                                            (sticker.stickerURI?.uri?.let { ImageSource.create(it) })
                                                    ?: throw RuntimeException("Sticker stickerURI is missing"),
                                            when (sticker.tintMode) {
                                                // A missing tintMode is treated as NONE.
                                                null, TintMode.NONE -> StickerAsset.Options.NO_OPTIONS
                                                TintMode.SOLID -> StickerAsset.Options.SOLID_STICKER
                                                TintMode.COLORIZED -> StickerAsset.Options.COLORIZED_STICKER
                                                TintMode.ADJUSTMENTS -> StickerAsset.Options.ADJUSTMENT_OPTIONS
                                            }
                                    )

                                    // The new asset is registered in the map from settingsList.c()
                                    // before its item is created.
                                    assetMap.d0(true, stickerAsset)
                                    // With no thumbnailURI, the sticker image itself serves as the
                                    // thumbnail.
                                    val thumbnail = (sticker.thumbnailURI?.uri?.let { ImageSource.create(it) })
                                            ?: (sticker.stickerURI?.uri?.let { ImageSource.create(it) })

                                    stickerItem = x_2(stickerId, sticker.name, thumbnail)
                                }

                                stickerList.add(stickerItem)
                            }

                            // The fallback order is the category's own URI, then the matched
                            // category's thumbnail, then the first item that has a thumbnail URI,
                            // then the placeholder.
                            val thumbnail = category.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                    ?: fromFilter?.thumbnailSource ?: (ImageSource.create(category.items?.firstOrNull { it.thumbnailURI?.uri != null }?.thumbnailURI?.uri)
                                            ?: ImageSource.create(DefaultIcons.stickerPlaceholder))

                            // The name can stay null when neither the config nor the matched
                            // category gives one.
                            val categoryName = category.name ?: fromFilter?.name

                            val dataSourceIdItem = e0_2(
                                    stickerPackId,
                                    categoryName,
                                    thumbnail,
                                    stickerList
                            )

                            stickerLists.add(dataSourceIdItem)
                        } else if (fromFilter == null) {
                            Log.i("ConfigLoader", "Does not found sticker category with id $stickerPackId")
                        } else {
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

    /**
     * Each property left null keeps the current setting when applyOn runs.
     */
    var defaultPersonalStickerTintMode: TintMode? = null
    var colors: Array<ColorPalette>? = null
    var actions: Array<StickerAction>? = null
    var canvasActions: Array<StickerCanvasAction>? = null
    var personalStickers: Boolean? = null
    var categories: Array<StickerCategoryClass>? = null
}
