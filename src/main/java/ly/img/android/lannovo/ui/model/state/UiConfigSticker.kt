/*
 * Holds the sticker tool's UI settings as lockable settings properties: the sticker categories,
 * the main and quick option lists, and a color palette, each seeded with defaults when it is
 * created. filterOptionList runs the superclass filter and then trims optionList by product.
 * addPersonalSticker builds a new personal category that holds the earlier personal stickers plus
 * the new one, then inserts it into stickerLists or swaps it in for the old one. The Parcel
 * constructor and CREATOR recreate the settings from a Parcel.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import color.ColorValue
import datasource.DataSourceIdItemList
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.ActivatableItem
import ly.img.android.lannovo.ui.panels.item.AddPersonalStickerItem
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.ColorOptionItem
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.OptionListItem
import ly.img.android.lannovo.ui.panels.item.SpaceFillItem
import ly.img.android.lannovo.ui.panels.item.StickerItem
import ly.img.android.lannovo.ui.panels.item.ThumbnailPairItem
import ly.img.android.lannovo.ui.panels.item.ToolOptionItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import product.Product
import resources.ColorResources
import resources.IconResources
import stickertool.StickerTitles

/**
 * Settings model for the sticker tool's UI: sticker lists, option lists and sticker colors.
 */
class UiConfigSticker(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Kept private behind the read-only stickerLists getter, so the reference can't be reassigned,
     * though the list's contents still change through setStickerLists and addPersonalSticker.
     */
    private val stickerListsValue: DataSourceIdItemList<IdentifiedOptionItem> by ImglySettings.LockableProperty(
            DataSourceIdItemList<IdentifiedOptionItem>(),
            DataSourceIdItemList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )
    val stickerLists: DataSourceIdItemList<IdentifiedOptionItem>
        get() = stickerListsValue

    /**
     * Entries are stored in the order they are added here; filterOptionList may later remove the
     * entry with id 16.
     */
    val optionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.LockableProperty(
            DataSourceArrayList<AbstractOptionItem>().apply {
                add(ToolOptionItem(16))
                add(ToolOptionItem(14))
                add(ToolOptionItem(13))

                add(ActivatableItem(15, StickerTitles.replaceTitle, IconResources.iconReplace))

                add(ThumbnailPairItem(2, 0))
                add(ThumbnailPairItem(1, 0))

                add(ToolOptionItem(12))
                add(ToolOptionItem(10))
                add(ToolOptionItem(11))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    val quickOptionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.LockableProperty(
            DataSourceArrayList<AbstractOptionItem>().apply {
                add(IconItem(0, StickerTitles.addTitle, ImageSource.create(IconResources.iconAdd)))

                add(IconItem(7, StickerTitles.deleteTitle, ImageSource.create(IconResources.iconDelete)))
                add(SpaceFillItem(1))

                add(IconItem(3, StickerTitles.flipTitle, ImageSource.create(IconResources.iconHorizontalFlip)))

                add(IconToolItem(6, StickerTitles.toFrontTitle, ImageSource.create(IconResources.iconToFront)))
                add(SpaceFillItem(1))

                add(OptionItem(9, IconResources.iconColor, false))
                add(OptionItem(8, IconResources.iconOpacity, false))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    /**
     * The first entry is a ColorOptionItem, stored in a list typed as ColorItem, followed by fixed
     * named colors.
     */
    val stickerColorList: DataSourceArrayList<ColorItem> by ImglySettings.LockableProperty(
            DataSourceArrayList<ColorItem>().apply {
                add(ColorOptionItem(ColorResources.customColor))
                add(ColorItem(ColorResources.transparent, ColorValue(0)))
                // Hex literals above Int.MAX_VALUE are Long in Kotlin, so toInt() is needed to
                // pass them as an Int; it keeps the low 32 bits.
                add(ColorItem(ColorResources.white, ColorValue(0xFFFFFFFF.toInt())))
                add(ColorItem(ColorResources.gray, ColorValue(0xFF7D7D7D.toInt())))
                add(ColorItem(ColorResources.black, ColorValue(0xFF000000.toInt())))
                add(ColorItem(ColorResources.lightBlue, ColorValue(0xFF66CCFF.toInt())))
                add(ColorItem(ColorResources.blue, ColorValue(0xFF6686FF.toInt())))
                add(ColorItem(ColorResources.purple, ColorValue(0xFF8666FF.toInt())))
                add(ColorItem(ColorResources.orchid, ColorValue(0xFFBD67E3.toInt())))
                add(ColorItem(ColorResources.pink, ColorValue(0xFFFF65CB.toInt())))
                add(ColorItem(ColorResources.red, ColorValue(0xFFE75050.toInt())))
                add(ColorItem(ColorResources.orange, ColorValue(0xFFF28855.toInt())))
                add(ColorItem(ColorResources.gold, ColorValue(0xFFFECC66.toInt())))
                add(ColorItem(ColorResources.yellow, ColorValue(0xFFFFF763.toInt())))
                add(ColorItem(ColorResources.lime, ColorValue(0xFFCBFF65.toInt())))
                add(ColorItem(ColorResources.green, ColorValue(0xFF9CEF96.toInt())))
                add(ColorItem(ColorResources.turquoise, ColorValue(0xFF54FFEA.toInt())))
            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null, null, null, null, null
    )

    override fun filterOptionList() {
        // The superclass filter runs first, so this removal works on its result.
        super.filterOptionList()

        // Outside the VESDK the option item with id 16 is dropped
        if (product != Product.VESDK) {
            // removeAll drops every entry with id 16, duplicates included, and does nothing when
            // none is present.
            optionList.removeAll { it.id == 16 }
        }
    }

    /**
     * Clones the object
     *
     * @return A clone of this
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun addPersonalSticker(imageStickerItem: StickerItem) {
        val personalPack = findStickerListById("imgly_sticker_category_personal")
        // A found item that is not an OptionListItem is handled as if no personal category
        // existed.
        val personalOptionList = personalPack as? OptionListItem
        val personalStickerList = if (personalOptionList == null) {
            ArrayList<StickerItem>(1)
        } else {
            // The children are copied into a new list, so the existing category's own list is not
            // changed by the add below.
            ArrayList<StickerItem>(personalOptionList.children)
        }
        personalStickerList.add(imageStickerItem)

        var needPersonalPosition = -1

        // Position of the existing personal category, or of the first regular category when none exists yet
        for ((i, item) in stickerLists.withIndex()) {
            // Skips AddPersonalStickerItem entries. If a personal category exists, this finds its
            // index. If not, it stops at the first other entry. Example: [AddPersonal, A, B] with
            // no personal category gives position 1.
            if (item !is AddPersonalStickerItem && (item.identifier == "imgly_sticker_category_personal" || personalOptionList == null)) {
                needPersonalPosition = i
                break
            }
        }

        // The category always takes its thumbnail from the sticker just added.
        val option = OptionListItem(
                "imgly_sticker_category_personal",
                StickerTitles.personalCategoryTitle,
                imageStickerItem.thumbnailSource,
                personalStickerList
        )

        // No match, for example an empty list or one holding only AddPersonalStickerItem entries,
        // appends the category at the end.
        if (needPersonalPosition <= -1) {
            stickerLists.add(option)
        } else {
            if (personalOptionList == null) {
                // Inserts the new category, so [AddPersonal, A, B] becomes [AddPersonal, Personal,
                // A, B].
                stickerLists.add(needPersonalPosition, option)
            } else {
                // Replaces the old category in place, so its position in the list is kept.
                stickerLists[needPersonalPosition] = option
            }
        }
    }


    fun findStickerListById(id: String?): IdentifiedOptionItem? {
        return stickerLists.findById(id)
    }

    fun setStickerLists(stickerLists: List<IdentifiedOptionItem>) {
        // Replaces the whole contents through setItems rather than assigning a new list, because
        // the property itself is read-only.
        this.stickerLists.setItems(stickerLists)
    }


    companion object {
        /** The android parcel creator */
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            /**
             * Called to recreate the model
             *
             * @param source the source to restore the model from.
             * @return The new model
             */
            override fun createFromParcel(source: Parcel): UiConfigSticker {
                // Goes through the Parcel constructor, so ImglySettings restores the state that
                // was written.
                return UiConfigSticker(source)
            }

            override fun newArray(size: Int): Array<UiConfigSticker?> {
                // Returns an array whose slots are all null, sized as requested.
                return arrayOfNulls(size)
            }
        }
    }

}
