/*
 * Applies a Text config to a plain LannovoStateManager and reads back UiConfigText and the asset
 * config, with no editor. The first test sets every option and checks how each one lands. Fonts
 * keep only those entries that have a name, and a font with a URI is also registered as a font
 * asset. Colours follow a leading picker item. Actions and canvas actions end up as item ids. The
 * second test checks which default font applyOn sets when the font list is empty.
 */
package ly.img.android.sdk.config

import android.net.Uri
import app.lannovo.LannovoStateManager
import assets.FontAsset
import ly.img.android.lannovo.backend.layer.TextLayerRenderer
import ly.img.android.lannovo.ui.model.state.UiConfigText
import ly.img.android.lannovo.ui.panels.item.CanvasActionItem
import ly.img.android.lannovo.ui.panels.item.ColorOptionItem
import ly.img.android.lannovo.ui.panels.item.ColorPickerItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.SimpleOptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Text.applyOn sets the text tool's fonts, colours and actions. */
@RunWith(RobolectricTestRunner::class)
class TextConfigTest {
    /**
     * JUnit creates a new instance for each test method, so the global context is set to the
     * Robolectric application before each test body runs.
     */
    init {
        appcontext.ContextHolder.setContext(org.robolectric.RuntimeEnvironment.getApplication())
    }

    /**
     * Builds a named palette entry that holds one ARGB colour.
     */
    private fun palette(name: String, argb: Int) = ColorPalette().apply { this.name = name; color = Color().apply { value = argb } }

    @Test
    fun textConfigAppliesOntoUiConfigText() {
        val settingsList = LannovoStateManager(false)
        Text().apply {
            actions = arrayOf(TextAction.FONT, TextAction.COLOR)
            allowEmojis = true
            textColors = arrayOf(palette("Red", 0xFFFF0000.toInt()))
            backgroundColors = arrayOf(palette("Black", 0xFF000000.toInt()))
            defaultTextColor = Color().apply { value = 0xFF00FF00.toInt() }
            fonts = arrayOf(
                FontElement().apply { identifier = "imgly_font_serif"; name = "Book" },
                FontElement().apply { identifier = "my_font"; name = "Mine"; fontURI = URI(Uri.parse("file:///fonts/mine.ttf")) },
                FontElement().apply { identifier = "missing" }
            )
            canvasActions = arrayOf(StickerCanvasAction.DELETE, StickerCanvasAction.UNDO)
        }.applyOn(settingsList)

        val config = settingsList.getSettingsModel(UiConfigText::class.java)
        assertEquals(listOf("imgly_font_serif" to "Book", "my_font" to "Mine"), config.fontList.map { it.getId() to it.name })
        // Only the font with a URI is expected to become a font asset, with that URI unchanged.
        assertEquals("file:///fonts/mine.ttf", settingsList.assetConfig.getAssetList(FontAsset::class.java).first().uri.toString())
        // Index 0 of each colour list is a picker item, so the configured colours start at index
        // 1.
        assertTrue(config.textColorList[0] is ColorPickerItem)
        assertEquals(0xFFFF0000.toInt(), config.textColorList[1].color.color)
        assertEquals(0xFF000000.toInt(), config.backgroundColorList[1].color.color)
        assertEquals(0xFF00FF00.toInt(), config.defaultTextColor)
        assertEquals(listOf(2, 3), config.actionList.map { (it as? SimpleOptionItem)?.id ?: (it as ColorOptionItem).id })
        assertEquals(listOf(9, 11), config.canvasActionList.filter { it is CanvasActionItem || it is OptionItem }.map { it.id })
        // applyOn with this config leaves the static TextLayerRenderer.strokeEnabled on. The flag
        // is shared by every test in the JVM, so it is reset here to keep it from affecting other
        // tests.
        assertTrue(TextLayerRenderer.strokeEnabled)
        TextLayerRenderer.strokeEnabled = false
    }

    @Test
    fun withoutFontsTheDefaultPackIsSet() {
        val settingsList = LannovoStateManager(false)
        val config = settingsList.getSettingsModel(UiConfigText::class.java)
        // Emptying the list first makes applyOn, given no fonts, fill in the default, which the
        // assertion expects to be the sans font.
        config.fontList.clear()
        Text().applyOn(settingsList)
        assertEquals("imgly_font_sans", config.getDefaultFont()?.getId())
    }
}
