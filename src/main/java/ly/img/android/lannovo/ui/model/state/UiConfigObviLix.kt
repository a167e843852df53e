/*
 * Holds the settings for an ObviLix design tool as a parcelable ImglySettings object: an ordered
 * quick-option list, a catalogue of design entries and a colour palette, each kept in an
 * ImglySettings.LockableProperty delegate whose default list is built when the instance is
 * created. The getters defaultLayoutId and defaultTextColor take a default from the first usable
 * list entry when nothing is stored, then write it back into their backing property, so later
 * reads return the stored value. A Parcel passed to the constructor goes to ImglySettings, and the
 * companion CREATOR rebuilds instances through that same constructor.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import config.ColorOption
import datasource.DataSourceIdItemList
import designresources.ObviLixPreviews
import designresources.ObviLixTitles
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.HeaderColorItem
import ly.img.android.lannovo.ui.panels.item.IconOptionItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SmallColorItem
import ly.img.android.lannovo.ui.panels.item.SpaceFillItem
import ly.img.android.lannovo.ui.panels.item.ObviLixItem
import ly.img.android.lannovo.ui.panels.item.ToggleableThumbnailItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import resources.ColorResources
import resources.IconResources
import obvilix.BanderoleObviLix
import textdesigns.BlockObviLix
import obvilix.CelebrateObviLix
import textdesigns.ClassicObviLix
import obvilix.CondensedBanderoleObviLix
import obvilix.EqualWidthObviLix
import obvilix.FatEqualWidthObviLix
import obvilix.LightBanderoleObviLix
import textdesigns.ModernObviLix
import textdesigns.OutlineObviLix
import textdesigns.PlainObviLix
import obvilix.RotatedTextLayout
import obvilix.SimpleCelebrateObviLix
import obvilix.SunshineObviLix
import obvilix.WatercolorObviLix
import textdesigns.WildObviLix

open class UiConfigObviLix(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Each LockableProperty in this class gets its default value, its runtime class,
     * RevertStrategy.PRIMITIVE, true, an empty String array and five nulls, while UiConfigTheme
     * passes RevertStrategy.NONE and false instead. This one is a var, so the whole list can be
     * replaced, and entries keep the order in which they are added here.
     */
    var quickOptionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<AbstractOptionItem>().apply {
            add(IconOptionItem(5))
            add(IconOptionItem(2))
            add(SpaceFillItem(1))
            add(ToggleableThumbnailItem(0))
            add(IconToolItem(1, ObviLixTitles.toFrontTitle, IconResources.toFrontIcon))
            add(SpaceFillItem(1))
            add(OptionItem(3, IconResources.undoIcon, false))
            add(OptionItem(4, IconResources.redoIcon, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    
    /**
     * Order matters here, because defaultLayoutId reads index 0. With these defaults the
     * BanderoleObviLix.designId entry becomes the default layout unless defaultLayoutIdValue
     * already holds an id. Identifiers come from different members: designId,
     * RotatedTextLayout.designName or named constants.
     */
    val obviLixList: DataSourceIdItemList<ObviLixItem> by ImglySettings.LockableProperty(
        DataSourceIdItemList<ObviLixItem>().apply {
            add(ObviLixItem(BanderoleObviLix.designId, ObviLixTitles.banderole, ImageSource.create(ObviLixPreviews.banderole)))
            add(ObviLixItem(RotatedTextLayout.designName, ObviLixTitles.rotated, ImageSource.create(ObviLixPreviews.rotated)))
            add(ObviLixItem(LightBanderoleObviLix.designId, ObviLixTitles.lightBanderole, ImageSource.create(ObviLixPreviews.lightBanderole)))
            add(ObviLixItem(EqualWidthObviLix.EQUAL_WIDTH_NAME, ObviLixTitles.equalWidth, ImageSource.create(ObviLixPreviews.equalWidth)))
            add(ObviLixItem(BlockObviLix.designId, ObviLixTitles.block, ImageSource.create(ObviLixPreviews.block)))
            add(ObviLixItem(CelebrateObviLix.CELEBRATE_NAME, ObviLixTitles.celebrate, ImageSource.create(ObviLixPreviews.celebrate)))
            add(ObviLixItem(SunshineObviLix.designId, ObviLixTitles.sunshine, ImageSource.create(ObviLixPreviews.sunshine)))
            add(ObviLixItem(PlainObviLix.designId, ObviLixTitles.plain, ImageSource.create(ObviLixPreviews.plain)))
            add(ObviLixItem(CondensedBanderoleObviLix.designId, ObviLixTitles.condensedBanderole, ImageSource.create(ObviLixPreviews.condensedBanderole)))
            add(ObviLixItem(SimpleCelebrateObviLix.SIMPLE_CELEBRATE_NAME, ObviLixTitles.simpleCelebrate, ImageSource.create(ObviLixPreviews.simpleCelebrate)))
            add(ObviLixItem(FatEqualWidthObviLix.FAT_EQUAL_WIDTH_NAME, ObviLixTitles.fatEqualWidth, ImageSource.create(ObviLixPreviews.fatEqualWidth)))
            add(ObviLixItem(WatercolorObviLix.designId, ObviLixTitles.watercolor, ImageSource.create(ObviLixPreviews.watercolor)))
            add(ObviLixItem(WildObviLix.designId, ObviLixTitles.wild, ImageSource.create(ObviLixPreviews.wild)))
            add(ObviLixItem(ClassicObviLix.designId, ObviLixTitles.classic, ImageSource.create(ObviLixPreviews.classic)))
            add(ObviLixItem(ModernObviLix.designId, ObviLixTitles.modern, ImageSource.create(ObviLixPreviews.modern)))
            add(ObviLixItem(OutlineObviLix.designId, ObviLixTitles.outline, ImageSource.create(ObviLixPreviews.outline)))
        },
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * The id is worked out on first read and cached. After that, reordering or emptying
     * obviLixList does not change it. An empty list with no id set throws.
     */
    val defaultLayoutId: String
        get() {
            // Holds the stored id, or null if no id has been stored yet.
            var list = defaultLayoutIdValue
            if (list == null) {
                // The size check runs before indexing, so an empty list gives the descriptive
                // RuntimeException below instead of failing on the index.
                if (obviLixList.size > 0) {
                    list = obviLixList[0]!!.identifier
                    // Writing the id back means the next read takes the early path and skips the
                    // list.
                    defaultLayoutIdValue = list
                } else {
                    throw RuntimeException(
                        "The UiConfigObviLix.obviLixList is empty, please provide at minimum one item " +
                                "or set UiConfigObviLix.setDefaultLayoutId((String id)"
                    )
                }
            }
            return list
        }

    /**
     * Kept private and exposed only through getColorListItems. Every default entry is a
     * SmallColorItem and none is a HeaderColorItem, so with these defaults the white entry is the
     * one defaultTextColor picks.
     */
    private val colorListValue: DataSourceArrayList<ColorItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<ColorItem>().apply {
            add(SmallColorItem(ColorResources.white, ColorOption(-0x1))) //white
            add(SmallColorItem(ColorResources.grey, ColorOption(-0x828283))) //grey
            add(SmallColorItem(ColorResources.black, ColorOption(-0x1000000))) //black
            add(SmallColorItem(ColorResources.lightBlue, ColorOption(-0x993301))) //light blue
            add(SmallColorItem(ColorResources.blue, ColorOption(-0x997901))) //blue
            add(SmallColorItem(ColorResources.purple, ColorOption(-0x799901))) //purple
            add(SmallColorItem(ColorResources.violet, ColorOption(-0x42981d))) //violet
            add(SmallColorItem(ColorResources.pink, ColorOption(-0x9a35))) //pink
            add(SmallColorItem(ColorResources.red, ColorOption(-0x18afb0))) //red
            add(SmallColorItem(ColorResources.orange, ColorOption(-0xd77ab))) //orange
            add(SmallColorItem(ColorResources.yellow, ColorOption(-0x1339a))) //yellow
            add(SmallColorItem(ColorResources.lightYellow, ColorOption(-0x89d))) //light yellow
            add(SmallColorItem(ColorResources.lightGreen, ColorOption(-0x34009b))) //light green
            add(SmallColorItem(ColorResources.green, ColorOption(-0x63106a))) //green
            add(SmallColorItem(ColorResources.turquoise, ColorOption(-0xab0016))) //turquoise
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Uses Int::class.javaObjectType, the boxed Integer class, because the value can be null,
     * meaning no colour has been stored yet.
     */
    private var defaultTextColorValue: Int? by ImglySettings.LockableProperty<Int?>(
        null,
        Int::class.javaObjectType,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )
    /**
     * Null means "not chosen yet". defaultLayoutId fills it from obviLixList on first read.
     */
    private var defaultLayoutIdValue: String? by ImglySettings.LockableProperty<String?>(
        null,
        String::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf<String>(),
        null, null, null, null, null
    )

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    val defaultTextColor: Int
        get() {
            val textColor: Int
            // A stored colour wins, and the palette is only checked when this is null.
            var color: Int? = defaultTextColorValue
            if (color == null) {
                // An empty palette throws instead of producing a colour. The message names
                // textColorList even though the backing property is colorListValue.
                if (colorListValue.size > 0) {
                    // HeaderColorItem entries are skipped, and the first other entry's colour is
                    // turned into an Int through toArgb and stored for later reads.
                    color = colorListValue.firstOrNull {
                        it !is HeaderColorItem
                    }!!.color.toArgb()
                    defaultTextColorValue = color
                    textColor = color
                } else {
                    throw RuntimeException(
                        "The UiConfigObviLix.textColorList is empty, please provide at minimum one item " +
                                "or set UiConfigObviLix.setDefaultTextColor(int color)"
                    )
                }
            } else {
                textColor = color
            }
            return textColor
        }

    /**
     * Always reports false, whatever the property values are.
     */
    override val hasState get() = false

//region Companion
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigObviLix> = object : Parcelable.Creator<UiConfigObviLix> {
            override fun createFromParcel(source: Parcel): UiConfigObviLix {
                return UiConfigObviLix(source)
            }

            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // expects.
            override fun newArray(size: Int): Array<UiConfigObviLix?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns the palette typed as ArrayList<ColorItem>, so callers use it through the base list
     * type.
     */
    fun getColorListItems(): ArrayList<ColorItem> = colorListValue
}
