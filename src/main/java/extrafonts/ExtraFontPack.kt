package extrafonts

import datasource.DataSourceIdItemList
import ly.img.android.lannovo.ui.panels.item.FontItem

/** The optional extra fonts of the text tool: further system font families. */
object ExtraFontPack {
    @JvmStatic
    fun getFontPack(): DataSourceIdItemList<FontItem> = DataSourceIdItemList<FontItem>().apply {
        add(FontItem("imgly_font_casual", "Casual", "casual"))
        add(FontItem("imgly_font_cursive", "Cursive", "cursive"))
    }
}
