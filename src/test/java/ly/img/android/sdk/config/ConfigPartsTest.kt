/*
 * Covers the frame, overlay, adjustment, transform, trim, composition and audio parts of the
 * configuration. It checks both the state models and the tool panels opened in a running editor.
 * Each test passes its settings to a startEditor lambda that runs before the editor shows. It then
 * reads the models through stateHandler, or opens a tool through ToolTesting and counts or clicks
 * rows in its option list.
 */
package ly.img.android.sdk.config

import androidx.recyclerview.widget.RecyclerView
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import blending.BlendMode
import config.AudioAsset
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.ui.activity.AudioTesting
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.activity.VideoTesting
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.model.state.UiConfigAudio
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiConfigFrame
import ly.img.android.lannovo.ui.model.state.UiConfigOverlay
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.AdjustmentToolPanel
import ly.img.android.lannovo.ui.panels.FrameOptionToolPanel
import ly.img.android.lannovo.ui.panels.ToolTesting
import ly.img.android.lannovo.ui.panels.TransformToolPanel
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.viewholder.CropViewHolder
import ly.img.android.lannovo.ui.widgets.SeekSlider
import ly.img.android.lannovo.ui.widgets.VideoComposerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConfigPartsTest {
    /**
     * Every element must be an IdentifiedOptionItem; any other element makes the cast throw.
     */
    private fun ids(list: List<*>) = list.map { (it as IdentifiedOptionItem).getIdentifier() }
    /**
     * Counts rows in the option list of the tool that is open now, so a tool must be opened first;
     * a missing adapter throws on !!.
     */
    private fun toolItems(editor: PhotoEditorActivity) = editor.stateHandler[UiStateMenu::class].currentTool.toolView
        .findViewById<RecyclerView>(R.id.optionList).adapter!!.itemCount
    private fun item(id: String) = ExistingItem().apply { identifier = id }

    @Test
    fun frameOverlayAndAdjustmentToolsListOnlyTheConfiguredItems() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val fresh = LannovoStateManager(false)
        // Applying configs with nothing set must leave the lists equal to a newly built model's
        // defaults, and 9 blend modes.
        FrameClass().applyOn(fresh)
        OverlayClass().applyOn(fresh)
        assertEquals(ids(UiConfigFrame().frameList), ids(fresh.getSettingsModel(UiConfigFrame::class.java).frameList))
        assertEquals(ids(UiConfigOverlay().overlayList), ids(fresh.getSettingsModel(UiConfigOverlay::class.java).overlayList))
        assertEquals(9, fresh.getSettingsModel(UiConfigOverlay::class.java).blendModeList.size)

        val editor = EditorTesting.startEditor {
            // The "unknown" identifier has no frame behind it, and the expected list at 164 leaves
            // it out.
            FrameClass().apply { items = arrayOf(item("imgly_frame_light"), item("unknown")) }.applyOn(it)
            OverlayClass().apply { items = arrayOf(item("imgly_overlay_grid")); blendModes = arrayOf(BlendMode.SCREEN, BlendMode.NORMAL) }.applyOn(it)
            Adjustment().apply { items = arrayOf(item("gamma"), item("brightness")) }.applyOn(it)
        }
        val overlay = editor.stateHandler[UiConfigOverlay::class]
        // A "none" overlay entry leads the configured one.
        assertEquals(listOf("imgly_overlay_none", "imgly_overlay_grid"), ids(overlay.overlayList))
        assertEquals(listOf(BlendMode.SCREEN, BlendMode.NORMAL), overlay.blendModeList.map { it.blendMode })

        ToolTesting.openTool(editor, FrameOptionToolPanel.TOOL_ID)
        assertEquals(listOf("imgly_frame_none", "imgly_frame_light"), ids(editor.stateHandler[UiConfigFrame::class].frameList))
        // Two rows: the "none" frame and the light frame.
        assertEquals(2, toolItems(editor))
        ToolTesting.cancel(editor)
        ToolTesting.openTool(editor, AdjustmentToolPanel.TOOL_ID)
        assertEquals(2, toolItems(editor))
        // Row 0 is gamma, because adjustments keep their configured order.
        ToolTesting.row(editor, R.id.optionList, 0).itemView.performClick()
        val slider = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<SeekSlider>(R.id.slider_adjustment)
        assertEquals(2f, slider.max, 0f) // gamma first: its range is 0 to 2
    }

    @Test
    fun transformOwnRatiosWithoutFreeCropCropToTheChosenRatio() {
        val editor = EditorTesting.startEditor {
            Transform().apply {
                allowFreeCrop = false
                items = arrayOf(Transform.CropRatio().apply { identifier = "imgly_crop_free" }, Transform.CropRatio().apply { identifier = "imgly_crop_1_1" },
                    Transform.CropRatio().apply { identifier = "my_5_4"; width = 5; height = 4 })
            }.applyOn(it)
        }
        // With free crop disabled, the free ratio is removed from the list even though it was
        // configured.
        assertEquals(listOf("imgly_crop_1_1", "my_5_4"), ids(editor.stateHandler[UiConfigAspect::class].aspectList))
        ToolTesting.openTool(editor, TransformToolPanel.TOOL_ID)
        (ToolTesting.row(editor, R.id.optionList, 1) as CropViewHolder).contentHolder.performClick()
        ToolTesting.accept(editor)
        val crop = editor.stateHandler[TransformSettings::class].cropRect()
        // The accepted crop is 60 wide by 48 high, which is 5:4, and starts at x = 2.
        assertEquals(listOf(2f, 0f, 62f, 48f), listOf(crop.left, crop.top, crop.right, crop.bottom))
    }

    @Test
    fun trimCompositionAndAudioReachTheVideoTools() {
        val track = AudioTesting.track(AudioTesting.ramp(4410, 0, 1))
        val editor = VideoTesting.startEditor(VideoTesting.clip(5000)) {
            TrimClass().apply { minimumDuration = 1.0; maximumDuration = 3.0; forceMode = ForceTrimMode.ALWAYS }.applyOn(it)
            CompositionClass().apply { allowAddVideo = false; canvasActions = arrayOf(CanvasAction.UNDO) }.applyOn(it)
            AudioClass().apply {
                canvasActions = arrayOf(CanvasAction.DELETE)
                categories = arrayOf(AudioClass.AudioClipCategory().apply {
                    identifier = "mine"; name = "Mine"
                    items = arrayOf(AudioClass.AudioClip().apply { identifier = "ramp"; title = "Ramp"; audioURI = URI(track) })
                })
            }.applyOn(it)
        }
        // forced trim opens the composition tool first; it offers no "+" and only undo
        assertEquals("imgly_tool_composition", editor.stateHandler[UiStateMenu::class].currentToolId)
        // The composer list fills asynchronously, so pending work runs before it is counted.
        EditorTesting.idle()
        // With adding video disabled, the composer shows only the one clip.
        assertEquals(1, editor.findViewById<VideoComposerView>(R.id.videoComposer).adapter!!.itemCount)
        // Keeps only real option items, skipping spacers and other entries, and returns their ids.
        fun optionIds(list: List<*>) = list.filterIsInstance<AbstractOptionItem>().filter { it !is SpacerItem }.map { it.getId() }
        assertEquals(listOf(1), optionIds(editor.stateHandler[UiConfigComposition::class].compositionQuickOptions))

        val trim = editor.stateHandler[TrimSettings::class]
        assertEquals(listOf(1_000_000_000L, 3_000_000_000L), listOf(trim.minimalVideoLength, trim.maximumVideoLength))

        val audio = editor.stateHandler[UiConfigAudio::class]
        // The configured category replaces the audio track lists.
        assertEquals(listOf("mine"), ids(audio.audioTrackLists))
        assertEquals(listOf(1), optionIds(audio.quickOptionList))
        // The configured clip is registered as an AudioAsset under its identifier, with its title.
        assertEquals("Ramp", editor.stateHandler.settingsList.assetConfig.getAsset(AudioAsset::class.java, "ramp")!!.title)
    }
}
