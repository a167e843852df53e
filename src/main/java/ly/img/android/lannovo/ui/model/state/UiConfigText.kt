/*
 * Holds the text tool's lists as lockable settings properties. The default font and default text
 * colour are not stored on their own: each is read from the head of its list, unless a colour is
 * set explicitly. Because isRestorable is false, the base settings treat this config as not
 * restorable. Fonts are replaced in place by setDefaultFontList, so the list object itself never
 * changes.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import config.ColorOption
import datasource.DataSourceIdItemList
import defaultfonts.DefaultFontPack
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.FontItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.PanelItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import resources.R

/**
 * The look of the text tool: its fonts (the first is the default font), the colours of the text and of its
 * background, and its option and canvas action lists.
 */
class UiConfigText @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Filled from DefaultFontPack.getFontPack(); its first entry becomes the default font.
     */
    val fontList: DataSourceIdItemList<FontItem> by ImglySettings.LockableProperty(
        DefaultFontPack.getFontPack(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * Six ARGB colours, all with alpha FF, so fully opaque. A hex literal above Int range is a
     * Long, and toInt keeps its low 32 bits, so 0xFFFFFFFF becomes -1.
     */
    val foregroundColorList: DataSourceArrayList<ColorItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<ColorItem>().apply {
            add(ColorItem(R.string.text_color_white, ColorOption(0xFFFFFFFF.toInt())))
            add(ColorItem(R.string.text_color_black, ColorOption(0xFF000000.toInt())))
            add(ColorItem(R.string.text_color_red, ColorOption(0xFFE75050.toInt())))
            add(ColorItem(R.string.text_color_yellow, ColorOption(0xFFFFF763.toInt())))
            add(ColorItem(R.string.text_color_green, ColorOption(0xFF9CEF96.toInt())))
            add(ColorItem(R.string.text_color_blue, ColorOption(0xFF6686FF.toInt())))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    val backgroundColorList: DataSourceArrayList<ColorItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<ColorItem>().apply {
            // ARGB 0 has alpha 0, so this entry means no background.
            add(ColorItem(R.string.text_color_transparent, ColorOption(0)))
            add(ColorItem(R.string.text_color_white, ColorOption(0xFFFFFFFF.toInt())))
            add(ColorItem(R.string.text_color_black, ColorOption(0xFF000000.toInt())))
            add(ColorItem(R.string.text_color_red, ColorOption(0xFFE75050.toInt())))
            add(ColorItem(R.string.text_color_blue, ColorOption(0xFF6686FF.toInt())))
        },
        DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** [foregroundColorList] under the name the configuration uses. */
    val textColorList: DataSourceArrayList<ColorItem>
        get() = foregroundColorList

    /**
     * Empty by default; items are added to it by whoever configures the tool.
     */
    val actionList: DataSourceArrayList<PanelItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<PanelItem>(), DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    val canvasActionList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<AbstractOptionItem>(), DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
        null, null, null, null, null
    )

    /**
     * A null value means no colour has been set, and defaultTextColor then falls back to the list.
     */
    private var defaultTextColorValue: Int? by ImglySettings.LockableProperty<Int?>(
        null, Int::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(), null, null, null, null, null
    )

    /** The text colour of a new text: the one set, else the first of [foregroundColorList]. */
    val defaultTextColor: Int
        get() = defaultTextColorValue ?: foregroundColorList.firstOrNull()?.color?.color ?: 0xFFFFFFFF.toInt()

    /**
     * Once set, defaultTextColor returns this value whatever foregroundColorList holds.
     */
    fun setDefaultTextColor(color: Int) {
        defaultTextColorValue = color
    }

    /** Replaces the fonts by [fonts]. */
    fun setDefaultFontList(fonts: List<FontItem>) {
        // Clears the list and refills it, so the same list object is kept. An empty `fonts` makes
        // getDefaultFont return null.
        fontList.clear()
        fontList.addAll(fonts)
    }

    /** The font of a new text: the first of [fontList]. */
    fun getDefaultFont(): FontItem? = fontList.firstOrNull()

    /**
     * The base settings read this as false, so this config is not restorable.
     */
    override val isRestorable: Boolean
        get() = false

    /**
     * Restores the config from a parcel through the parcel constructor.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigText> = object : Parcelable.Creator<UiConfigText> {
            override fun createFromParcel(parcel: Parcel) = UiConfigText(parcel)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigText>(size)
        }
    }
}
