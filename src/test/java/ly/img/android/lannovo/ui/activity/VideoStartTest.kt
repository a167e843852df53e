/*
 * Robolectric tests that drive the video editor from start to finish on made-up clips registered
 * by VideoTesting. Each test starts its own editor, either through the launcher or through the
 * builder. It reads state holders from editor.stateHandler by class, clicks real views, and checks
 * the state, the drawn preview pixels or the activity result. The native graphics mode lets the
 * preview be drawn into bitmaps whose pixels are compared. clickQuickOption finds a quick option
 * by id in the main menu config and clicks its row in the quick option list.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.layer.TextLayerRenderer
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.layer.TextLayerSettings
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.TextToolPanel
import ly.img.android.lannovo.ui.panels.ToolTesting
import ly.img.android.lannovo.ui.panels.TransformToolPanel
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.viewholder.CropViewHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import product.Product
import resources.R
import sdk.EditorResult
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoStartTest {
    /**
     * Maps the option id to its position in quickOptionsList and clicks that adapter position's
     * item view. The row must already be bound, because a null view holder makes the !! throw.
     */
    private fun clickQuickOption(editor: PhotoEditorActivity, id: Int) {
        val index = editor.stateHandler[UiConfigMainMenu::class].quickOptionsList.indexOfFirst { it.getId() == id }
        editor.findViewById<RecyclerView>(R.id.quickOptionList).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun launcherOpensTheEditorOnTheVideoWithTheVideoToolsFirst() {
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(VideoTesting.clip(5000)))
        assertEquals(Product.VESDK, editor.stateHandler.product)
        assertEquals(LoadState.SourceType.VIDEO, editor.stateHandler[LoadState::class].sourceType)
        // The clip is 5000 ms long, and the state holds it in nanoseconds: 5000 × 1_000_000 =
        // 5_000_000_000.
        assertEquals(5_000_000_000L, editor.stateHandler[VideoState::class].durationInNano)
        // A single source clip gives a single composition part.
        assertEquals(1, editor.stateHandler[VideoCompositionSettings::class].parts.size)
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList.map { it.getToolId() }
        // Only the first three tool ids are checked, and their order matters.
        assertEquals(listOf("imgly_tool_composition", "imgly_tool_audio_overlay_options", "imgly_tool_transform"), tools.take(3))
        // A 5 s clip raises no alert, so no popup title view exists; the too-short case below
        // shows the opposite.
        assertTrue(editor.findViewById<View>(R.id.popupTitle) == null)
    }

    @Test
    fun previewCropAndTextWorkOnTheVideoFrameSize() {
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(VideoTesting.clip(5000, 640, 360)))
        val preview = editor.findViewById<View>(R.id.editorImageView)
        // Renders the preview view into a fresh bitmap of its own size each time it is called, so
        // later calls see later edits.
        fun shown() = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888).also { preview.draw(Canvas(it)) }
        // The centre pixel must be the colour of the frame at second 0, which is rgb(0, 120, 200)
        // by frameColor.
        assertEquals(VideoTesting.frameColor(0), shown().getPixel(preview.width / 2, preview.height / 2))

        ToolTesting.openTool(editor, TransformToolPanel.TOOL_ID)
        (ToolTesting.row(editor, R.id.optionList, 1) as CropViewHolder).contentHolder.performClick()
        ToolTesting.accept(editor)
        val crop = editor.stateHandler[TransformSettings::class].cropRect()
        // On a 640 × 360 frame the crop is a centred square: its side is 360, and (640 − 360) / 2
        // = 140 gives left 140 and right 500.
        assertEquals(listOf(140f, 0f, 500f, 360f), listOf(crop.left, crop.top, crop.right, crop.bottom))

        ToolTesting.openTool(editor, TextToolPanel.TOOL_ID)
        editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<EditText>(R.id.textInput).setText("Hello")
        ToolTesting.accept(editor)
        // Lets posted work run so that the new text layer exists and is selected before it is
        // read.
        EditorTesting.idle()
        val text = editor.stateHandler[LayerListSettings::class].selectedLayer as TextLayerSettings
        // The text layer lays out on the whole 640 × 360 frame, not on the crop.
        assertEquals(Rect(0, 0, 640, 360), (text.layer as TextLayerRenderer).imageRect)
        val bounds = (text.layer as TextLayerRenderer).obtainSpriteScreenBounds(false)
        val bitmap = shown()
        // Scans the row through the sprite's vertical centre, and one pixel of the text's
        // foreground colour is enough to pass.
        assertTrue((bounds.left.toInt() until bounds.right.toInt()).any { x -> bitmap.getPixel(x, bounds.centerY().toInt()) == text.stickerConfig.foregroundColor })
    }

    @Test
    fun tooShortVideoShowsTheAlertWhoseConfirmCloses() {
        // A 300 ms clip with composition turned off has to raise the too-short alert.
        val editor = VideoTesting.startEditor(VideoTesting.clip(300)) { it.getSettingsModel(UiConfigComposition::class.java).isCompositionEnabled = false }
        assertEquals(editor.getString(R.string.video_too_short_title), editor.findViewById<TextView>(R.id.popupTitle).text.toString())
        editor.findViewById<View>(R.id.popupConfirm).performClick()
        // Confirming the alert closes the editor with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }

    @Test
    fun quickOptionsPlayAndMute() {
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher())
        val videoState = editor.stateHandler[VideoState::class]
        val trim = editor.stateHandler[TrimSettings::class]
        // The start state is recorded because each click toggles it: id 2 flips playback, id 3
        // flips mute, and each is pressed twice so it returns to where it began.
        val playing = videoState.isPlaying()
        clickQuickOption(editor, 2)
        assertEquals(!playing, videoState.isPlaying())
        clickQuickOption(editor, 2)
        assertEquals(playing, videoState.isPlaying())
        clickQuickOption(editor, 3)
        assertTrue(trim.isMuted)
        clickQuickOption(editor, 3)
        assertFalse(trim.isMuted)
    }

    @Test
    fun acceptOnTrimmedVideoFinishesWithTheTrimAndComposition() {
        val video = VideoTesting.clip(5000)
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(video))
        // Trims from 1 s to 3 s, given in nanoseconds.
        editor.stateHandler[TrimSettings::class].setStartTime(1_000_000_000L)
        editor.stateHandler[TrimSettings::class].setTrimEnd(3_000_000_000L)
        clickQuickOption(editor, 0)
        // Export finishes off the main thread, so the test idles the main looper every 5 ms until
        // the activity finishes. If the 20 s deadline passes first, the result-code assert fails.
        val deadline = System.currentTimeMillis() + 20_000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            EditorTesting.idle()
            Thread.sleep(5)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = EditorResult(shadowOf(editor).resultIntent)
        assertEquals(EditorResult.Status.EXPORT_DONE, result.status)
        // The exported file must match the clip's bytes exactly.
        assertArrayEquals(video.readBytes(), File(result.resultUri!!.path!!).readBytes())
        val settings = result.settingsList!!
        val trim = settings.getSettingsModel(TrimSettings::class.java)
        // valueOf reads the delegates behind the private start and end getters.
        assertEquals(listOf(1_000_000_000L, 3_000_000_000L), listOf(trim.valueOf("startTimeValue"), trim.valueOf("endTimeValue")))
        assertEquals(1, settings.getSettingsModel(VideoCompositionSettings::class.java).parts.size)
    }
}
