package defaultfonts

import datasource.DataSourceIdItemList
import ly.img.android.lannovo.ui.panels.item.FontItem

/** The fonts the text tool offers by default: the system's font families. */
object DefaultFontPack {
    @JvmStatic
    fun getFontPack(): DataSourceIdItemList<FontItem> = DataSourceIdItemList<FontItem>().apply {
        add(FontItem("imgly_font_sans", "Sans", "sans-serif"))
        add(FontItem("imgly_font_serif", "Serif", "serif"))
        add(FontItem("imgly_font_mono", "Mono", "monospace"))
        add(FontItem("imgly_font_condensed", "Condensed", "sans-serif-condensed"))
    }
}
