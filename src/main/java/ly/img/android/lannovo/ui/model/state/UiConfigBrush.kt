/*
 * Parcelable settings for the brush tool: the color choices, the default brush color, the hardness
 * and size ranges, and the item lists for the quick options and the option bar. Each property is a
 * LockableProperty with the PRIMITIVE revert strategy. getDefaultBrushColor ties colorList and
 * defaultBrushColor together: a color set through withDefaultBrushColor wins, otherwise the first
 * real color in colorList is taken and stored. CREATOR rebuilds an instance from a Parcel through
 * the constructor.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import resources.ColorResources
import resources.IconResources

import brush.BrushSizeIcons
import brush.BrushToolConfig

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.ColorFillItem
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.NoColorItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpaceFillItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.panels.item.ThumbnailItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import config.ColorOption

/**
 * This class helds the configuration how the brush tool should look.
 */
open class UiConfigBrush @JvmOverloads constructor(source: Parcel? = null) : ImglySettings(source) {
    /**
     * The color items for the BrushTool color selection.
     */
    // configuration
    private var colorList: DataSourceArrayList<ColorItem> by LockableProperty(DataSourceArrayList<ColorItem>().apply {
        // getDefaultBrushColor skips this entry, so with the list as given the default brush color
        // comes from the next entry.
        add(NoColorItem(ColorResources.noColorTitle))
        add(ColorItem(ColorResources.whiteTitle, ColorOption(-1)))
        add(ColorItem(ColorResources.grayTitle, ColorOption(-8553091)))
        add(ColorItem(ColorResources.blackTitle, ColorOption(-16777216)))
        add(ColorItem(ColorResources.lightBlueTitle, ColorOption(-10040065)))
        add(ColorItem(ColorResources.blueTitle, ColorOption(-10057985)))
        add(ColorItem(ColorResources.purpleTitle, ColorOption(-7969025)))
        add(ColorItem(ColorResources.orchidTitle, ColorOption(-4364317)))
        add(ColorItem(ColorResources.pinkTitle, ColorOption(-39477)))
        add(ColorItem(ColorResources.redTitle, ColorOption(-1617840)))
        add(ColorItem(ColorResources.orangeTitle, ColorOption(-882603)))
        add(ColorItem(ColorResources.goldTitle, ColorOption(-78746)))
        add(ColorItem(ColorResources.yellowTitle, ColorOption(-2205)))
        add(ColorItem(ColorResources.limeTitle, ColorOption(-3408027)))
        add(ColorItem(ColorResources.lightGreenTitle, ColorOption(-6492266)))
        add(ColorItem(ColorResources.turquoiseTitle, ColorOption(-11206678)))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Stays null until withDefaultBrushColor sets it or getDefaultBrushColor stores the first real
     * color it finds; after that, the stored value is returned as is.
     */
    private var defaultBrushColor: Int? by LockableProperty<Int?>(null, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(), null, null, null, null, null)

    /**
     * Together with minimumHardness, the default hardness range is 0.01 to 1, and with the size
     * pair below, the default size range is 0 to 0.125.
     */
    var maximumHardness: Float by LockableProperty(1f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(), null, null, null, null, null)

    var minimumHardness: Float by LockableProperty(0.01f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(), null, null, null, null, null)

    var maximumSize: Float by LockableProperty(0.125f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(), null, null, null, null, null)

    var minimumSize: Float by LockableProperty(0f, Float::class.javaObjectType, RevertStrategy.PRIMITIVE, true,
            arrayOf(), null, null, null, null, null)

    /**
     * Delete (id 7) and bring-to-front (id 6) are icon items. Undo (3) and redo (2) are
     * OptionItems passed false. A spacer of size 48 and two fill items separate them.
     */
    val quickOptionList: DataSourceArrayList<AbstractOptionItem> by LockableProperty(DataSourceArrayList<AbstractOptionItem>().apply {
        add(IconItem(7, BrushToolConfig.DELETE_TITLE, ImageSource.create(IconResources.deleteIcon)))
        add(SpacerItem(size = 48))
        add(SpaceFillItem(1))
        add(IconToolItem(6, BrushToolConfig.BRING_TO_FRONT_TITLE, ImageSource.create(IconResources.toFrontIcon)))
        add(SpaceFillItem(1))
        add(OptionItem(3, IconResources.undoIcon, false))
        add(OptionItem(2, IconResources.redoIcon, false))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * A ColorFillItem with id 4 and 0 as its second argument comes first, then the hardness (id 1)
     * and size (id 5) thumbnails.
     */
    val optionList: DataSourceArrayList<ThumbnailItem> by LockableProperty(DataSourceArrayList<ThumbnailItem>().apply {
        add(ColorFillItem(4, 0))
        add(
                ThumbnailItem(
                        1,
                        BrushToolConfig.HARDNESS_TITLE,
                        ImageSource.create(IconResources.ICON_HARDNESS)
                )
        )
        add(
                ThumbnailItem(
                        5,
                        BrushToolConfig.SIZE_TITLE,
                        ImageSource.create(BrushSizeIcons.ICON)
                )
        )
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)

    /**
     * Exposes the private colorList, typed as a plain ArrayList; getDefaultBrushColor reads the
     * same property, so its entries decide the computed default.
     */
    fun getColorList(): ArrayList<ColorItem> = colorList

    /**
     * Stores the color and returns this so calls can be chained; a value set here takes priority
     * in getDefaultBrushColor.
     */
    fun withDefaultBrushColor(color: Int): UiConfigBrush {
        defaultBrushColor = color

        return this
    }

    /**
     * Traced with the default list: defaultBrushColor is null and the list has 16 entries, so the
     * scan skips the leading NoColorItem and takes the second entry's ARGB value. It stores that
     * value and returns it, and later calls return the stored value directly.
     */
    fun getDefaultBrushColor(): Int {
        if (defaultBrushColor == null) {
            if (colorList.size > 0) {
                // The first entry that is a real color, "no color" entries are skipped
                val firstItem = colorList.firstOrNull {
                    it !is NoColorItem
                }
                // A missing item or a null color both leave color null and lead to the -1
                // fallback.
                val color = firstItem?.getColor()?.toArgb()
                if (color != null) {
                    defaultBrushColor = color
                    return color
                }
                // This fallback is not stored, so every call repeats the scan while only no-color
                // items are present.
                return -1
            } else {
                // Reached only with an empty colorList and no color set through
                // withDefaultBrushColor.
                throw RuntimeException("The UiConfigBrush.colorList is empty, please provide at minimum one item or set UiConfigBrush.setDefaultBrushColor(String id)")
            }
        }

        return defaultBrushColor!!
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigBrush> {
            override fun createFromParcel(parcel: Parcel): UiConfigBrush {
                return UiConfigBrush(parcel)
            }

            override fun newArray(size: Int): Array<UiConfigBrush?> {
                return arrayOfNulls(size)
            }
        }
    }
}
