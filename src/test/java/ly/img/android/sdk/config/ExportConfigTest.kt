/*
 * Checks that export, watermark and custom theme configurations reach their models. The photo test
 * runs a full export through the save quick option and inspects the written file. The other tests
 * apply the configuration straight onto a SettingsList and read the models back.
 */
package ly.img.android.sdk.config

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import export.ExportMode
import java.io.File
import java.nio.file.Files
import ly.img.android.lannovo.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.VideoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.WatermarkSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.panels.item.OptionItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import output.OutputType
import product.Product
import resources.R
import sdk.EditorResult

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportConfigTest {
    @Test
    fun pngFormatAndFileNameSetThroughExportGiveTheAcceptedEditAsPngUnderThatName() {
        val out = File(Files.createTempDirectory("export").toFile(), "edited.png")
        val editor = EditorTesting.startEditor {
            Configuration().apply {
                export = Export().apply {
                    filename = Uri.fromFile(out).toString()
                    force = true
                    // Quality 0.856 becomes jpegQuality 86, so it is scaled to percent and
                    // rounded, not truncated.
                    image = Image().apply { format = ImageFormat.IMAGE_PNG; quality = 0.856 }
                }
            }.applyOn(it)
        }
        assertEquals(86, editor.stateHandler[PhotoEditorSaveSettings::class].jpegQuality)
        // The index of the save option (id 0) in the quick options is used as the adapter position
        // of its row.
        val save = editor.stateHandler[UiConfigMainMenu::class].quickOptionsList.indexOfFirst { it is OptionItem && it.getId() == 0 }
        editor.findViewById<RecyclerView>(R.id.quickOptionList).findViewHolderForAdapterPosition(save)!!.itemView.performClick()
        // The export runs asynchronously; pending work is run every 5 ms until the activity
        // finishes or 20 seconds pass, and after that the assertions below fail.
        val deadline = System.currentTimeMillis() + 20_000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            EditorTesting.idle()
            Thread.sleep(5)
        }
        // The result intent is read through the Robolectric shadow once the activity has finished.
        val result = EditorResult(shadowOf(editor).resultIntent)
        assertEquals(listOf(EditorResult.Status.EXPORT_DONE, Uri.fromFile(out)), listOf(result.status, result.resultUri))
        // Only the bounds are decoded, which is enough to learn the MIME type of the written file.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        out.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
        assertEquals("image/png", options.outMimeType)
    }

    @Test
    fun videoOptionsAndGalleryPathReachTheVideoSaveSettingsAndALaterExportResetsForce() {
        val settings = SettingsList(Product.VESDK)
        Export().apply {
            filename = "gallery://Movies/clip"
            force = true
            // The double bit rate becomes the int 2_000_000; with codec VP8, the expected output
            // format is VIDEO_WEBM even though the format given is QuickTime.
            video = Video().apply { bitRate = 2_000_000.0; codec = VideoCodec.VP8; format = VideoFormat.VIDEO_QUICKTIME }
        }.applyOn(settings)
        val save = settings.getSettingsModel(VideoEditorSaveSettings::class.java)
        assertEquals(
            listOf(2_000_000, output.ImageFormat.VIDEO_WEBM, OutputType.GALLERY_URI, "Movies", "clip", ExportMode.EXPORT_ALWAYS),
            listOf(save.bitRate, save.getOutputFormat(), save.getOutputMode(), save.getOutputFolder(), save.getOutputName(), save.exportMode)
        )
        // A later Export without force sets the mode back to EXPORT_IF_NECESSARY; a bare file name
        // clears the folder.
        Export().apply { filename = "still" }.applyOn(settings)
        assertEquals(listOf(ExportMode.EXPORT_IF_NECESSARY, "", "still"), listOf(save.exportMode, save.getOutputFolder(), save.getOutputName()))
    }

    @Test
    fun watermarkAndCustomThemesReachTheirModels() {
        val settings = SettingsList(Product.LANNOVO)
        val uri = Uri.parse("file:///logo.png")
        // Size and inset are given as doubles and read back as floats.
        WatermarkClass().apply { watermarkURI = URI(uri); size = 0.3; inset = 0.1; alignment = WatermarkClass.Alignment.BOTTOM_LEFT }.applyOn(settings)
        val watermark = settings.getSettingsModel(WatermarkSettings::class.java)
        assertEquals(listOf(uri, 0.3f, 0.1f, WatermarkSettings.Alignment.BOTTOM_LEFT),
            listOf(watermark.image?.uri, watermark.getSizeValue(), watermark.getInsetValue(), watermark.alignment))

        val custom = Custom()
        custom.parseRaw(mapOf("day" to mapOf<String, Any>("theme" to 1.0)))
        custom.parseRaw(mapOf("night" to mapOf<String, Any>("theme" to 2131755008.0, "unknown" to "x"), "plain" to null))
        // Only the keys of the second call remain. The double theme becomes an int, the extra key
        // is ignored, and a null entry stays in the map with a null theme.
        assertEquals(mapOf("night" to 2131755008, "plain" to null), custom.themes.mapValues { it.value.theme })
    }
}
