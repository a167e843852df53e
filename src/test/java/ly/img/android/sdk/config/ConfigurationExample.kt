/*
 * Applies one Configuration with tools, theme, export, filter, sticker, text, focus and watermark
 * sections. It then prints the main menu's tool ids and the export settings, and asserts nothing.
 * The test fails only if starting the editor or reading the state throws.
 */
package ly.img.android.sdk.config

import android.net.Uri
import ly.img.android.lannovo.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The configuration API's example: a [Configuration] applied to the settings list the launcher builds, the editor started
 * on it, its main menu and export settings printed. `mvn test-compile surefire:test@default-test -Dtest=ConfigurationExample`
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurationExample {
    @Test
    fun configureAndStart() {
        // The PNG goes under java.io.tmpdir and is passed on as a file URI string.
        val output = File(System.getProperty("java.io.tmpdir"), "configured.png")
        // A 16 by 16 JPEG is made by the test helper for use as the watermark image.
        val logo = Uri.fromFile(EditorTesting.jpeg(16, 16))
        // The lambda receives the settings list before the editor starts.
        val editor = EditorTesting.startEditor { settings ->
            Configuration().apply {
                tools = arrayOf(Tool.TRANSFORM, Tool.FILTER, Tool.STICKER, Tool.TEXT, Tool.FOCUS)
                theme = "dark"
                export = Export().apply { filename = Uri.fromFile(output).toString(); image = Image().apply { format = ImageFormat.IMAGE_PNG } }
                filter = FilterClass().apply { categories = arrayOf(FilterCategoryClass().apply { identifier = "imgly_filter_category_duotone"; name = "Two tones" }) }
                sticker = StickerClass().apply { categories = arrayOf(StickerCategoryClass().apply { identifier = "imgly_sticker_category_shapes" }) }
                text = Text().apply { fonts = arrayOf(FontElement().apply { identifier = "imgly_font_serif" }) }
                focus = Focus().apply { items = arrayOf(FocusTool.RADIAL, FocusTool.LINEAR) }
                watermark = WatermarkClass().apply { watermarkURI = URI(logo); size = 0.2; alignment = WatermarkClass.Alignment.BOTTOM_RIGHT }
            }.applyOn(settings)
        }
        val save = editor.stateHandler[PhotoEditorSaveSettings::class]
        // Tool ids are joined with ", " in main-menu order.
        println("Main menu: " + editor.stateHandler[UiConfigMainMenu::class].toolList.joinToString { it.getToolId() })
        println("Export: ${save.getOutputFormat()} to ${save.getOutputUri()}, mode ${save.exportMode}")
    }
}
