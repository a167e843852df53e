/*
 * Adds fourteen fonts and sixteen text designs to an asset config, fonts first, then designs.
 * addTo skips everything when the config already lists any TextLayout asset, so a second call adds
 * nothing more. Each font pairs a font id with a platform family name and, for some, a Typeface
 * style.
 */
package obvilix

import android.graphics.Typeface
import font.Font
import ly.img.android.lannovo.backend.model.state.AssetConfig
import textdesigns.BlockObviLix
import textdesigns.ClassicObviLix
import textdesigns.ModernObviLix
import textdesigns.OutlineObviLix
import textdesigns.PlainObviLix
import textdesigns.WildObviLix

/**
 * The text designs and their fonts, put into an asset config that has no designs yet. The fonts
 * are system families standing in for the named font files.
 */
object ObviLixDefaults {
    /**
     * The third argument is given only for bold or italic entries; the others rely on the Font
     * constructor's own default.
     */
    private val fonts = listOf(
        Font("imgly_font_campton_bold", "sans-serif", Typeface.BOLD),
        Font("imgly_font_ostrich_sans_heavy", "sans-serif-condensed", Typeface.BOLD),
        Font("imgly_font_ostrich_sans_bold", "sans-serif-condensed", Typeface.BOLD),
        Font("imgly_font_ostrich_sans_black", "sans-serif-black"),
        Font("imgly_font_sue_ellen_francisco", "cursive"),
        Font("imgly_font_handycheera_regular", "cursive"),
        Font("imgly_font_rasa_regular", "serif"),
        Font("imgly_font_amberlight", "cursive", Typeface.ITALIC),
        Font("imgly_font_ultra", "serif", Typeface.BOLD),
        Font("imgly_font_bungee_inline", "sans-serif-black"),
        Font("imgly_font_petit_formal_script", "cursive", Typeface.ITALIC),
        Font("imgly_font_permanent_marker", "casual"),
        Font("imgly_font_wolesbro", "cursive", Typeface.BOLD),
        Font("imgly_font_montserrat_light", "sans-serif-light"),
    )

    fun addTo(assetConfig: AssetConfig) {
        // Only designs are checked, so fonts already in the config do not stop this call and are
        // passed to addAssets again.
        if (assetConfig.getAssetList(TextLayout::class.java).isNotEmpty()) return
        assetConfig.addAssets(*fonts.toTypedArray())
        // The designs are passed in this order; the order is kept as written.
        assetConfig.addAssets(
            BanderoleObviLix(), RotatedTextLayout(), LightBanderoleObviLix(), EqualWidthObviLix(), BlockObviLix(),
            CelebrateObviLix(), SunshineObviLix(), PlainObviLix(), CondensedBanderoleObviLix(), SimpleCelebrateObviLix(),
            FatEqualWidthObviLix(), WatercolorObviLix(), WildObviLix(), ClassicObviLix(), ModernObviLix(), OutlineObviLix(),
        )
    }
}
