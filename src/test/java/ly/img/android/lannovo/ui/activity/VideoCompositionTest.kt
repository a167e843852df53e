/*
 * Drives the video composition tool and checks the composition it edits. The tool shows a strip of
 * clips; clips are added through the system picker or a configured video library, reordered by
 * dragging, and added or removed through undo/redo quick options, and tapping one opens the clip
 * trim tool. The click helper forces a 720×150 layout on a list so its view holders exist and then
 * idles, while waitFor idles repeatedly until a condition holds or ten seconds pass. Durations are
 * in nanoseconds, so a 5000 ms clip and a 3000 ms clip total 8_000_000_000.
 */
package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiConfigVideoLibrary
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.PanelItem
import ly.img.android.lannovo.ui.panels.item.VideoClipCategoryItem
import ly.img.android.lannovo.ui.panels.item.VideoClipItem
import ly.img.android.lannovo.ui.widgets.VideoComposerView
import app.ids.ViewIds
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.VideoLibraryToolPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import resources.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoCompositionTest {
    /**
     * Opens the composition tool from the main menu by its id and returns the strip of clips it
     * shows.
     */
    private fun openComposition(editor: PhotoEditorActivity): VideoComposerView {
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList
        editor.findViewById<RecyclerView>(R.id.optionList).findViewHolderForAdapterPosition(tools.indexOfFirst { it.getToolId() == "imgly_tool_composition" })!!.itemView.performClick()
        EditorTesting.idle()
        return editor.findViewById<VideoComposerView>(R.id.videoComposer)
    }

    private fun click(list: RecyclerView, position: Int) {
        // Measuring and laying out at a fixed 720×150 makes the RecyclerView bind holders even if
        // the window never laid it out. A position of -1 only lays the list out and idles.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 150)
        if (position >= 0) list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        EditorTesting.idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls with EditorTesting.idle and 5 ms sleeps for up to 10 seconds, then returns without
        // failing, so callers must assert the condition afterwards.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            EditorTesting.idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun clipsShowWithThumbnailsPickedClipIsAddedDragReordersAndTapOpensClipTrim() {
        val first = VideoTesting.clip(5000)
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(first))
        val composition = editor.stateHandler[VideoCompositionSettings::class]
        val composer = openComposition(editor)
        click(composer, -1)
        assertEquals(2, composer.adapter!!.itemCount) // the clip and "+"
        val thumbnail = ((composer.adapter as ItemListAdapter).items[0] as PanelItem).thumbnailBitmap
        // The thumbnail's centre pixel must equal the colour of the clip's frame 0.
        assertEquals(VideoTesting.frameColor(0), thumbnail.getPixel(thumbnail.width / 2, thumbnail.height / 2))

        // "+" without a video library opens the system picker; the picked clip is added
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        click(composer, 1)
        val second = VideoTesting.clip(3000)
        // The picker started by the "+" click is answered with the second clip's file URI, as if
        // the user had picked it.
        val picker = shadowOf(editor).nextStartedActivityForResult
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(second)))
        EditorTesting.idle()
        assertEquals(listOf(Uri.fromFile(first), Uri.fromFile(second)), composition.parts.map { it.videoSource.sourceAsUri })
        // 5000 ms plus 3000 ms gives 8 s, expressed in nanoseconds.
        assertEquals(8_000_000_000L, composition.totalDuration)

        // dragging the first clip onto the second reorders them
        click(composer, -1)
        // The composer's item-touch callback is called directly instead of simulating a drag.
        // onMove is asked to move position 0 onto 1, and the new order is checked only after
        // clearView has ended the drag.
        val callback = composer.TouchCallback()
        val from = composer.findViewHolderForAdapterPosition(0)!!
        assertTrue(callback.onMove(composer, from, composer.findViewHolderForAdapterPosition(1)!!))
        EditorTesting.idle()
        callback.clearView(composer, from)
        assertEquals(listOf(Uri.fromFile(second), Uri.fromFile(first)), composition.parts.map { it.videoSource.sourceAsUri })
        // After the swap the 3 s clip comes first, so the 5 s clip starts at 3_000_000_000 ns.
        assertEquals(3_000_000_000L, composition.parts[1].globalStartTime)

        click(composer, 0)
        assertEquals("imgly_tool_composition_trim", editor.stateHandler[UiStateMenu::class].currentToolId)
    }

    /** Clicks the quick option [id] in the open tool's list. */
    private fun option(editor: PhotoEditorActivity, id: Int) {
        // The list is looked up by its ViewIds id inside the current tool, and the item whose
        // option id matches is clicked. A missing id gives -1, which click treats as a layout-only
        // call.
        val list = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(ViewIds.quickOptionList)
        click(list, (list.adapter as ItemListAdapter).items.indexOfFirst { (it as? AbstractOptionItem)?.id == id })
    }

    @Test
    fun undoAndRedoStepThroughAddedAndRemovedClips() {
        val first = VideoTesting.clip(5000)
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(first))
        val composition = editor.stateHandler[VideoCompositionSettings::class]
        val composer = openComposition(editor)
        click(composer, -1)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        click(composer, 1)
        val second = VideoTesting.clip(3000)
        shadowOf(editor).receiveResult(shadowOf(editor).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(second)))
        EditorTesting.idle()
        val both = listOf(Uri.fromFile(first), Uri.fromFile(second))
        val uris = { composition.parts.map { it.videoSource.sourceAsUri } }
        // Option 1 takes back the added clip, leaving only the first clip, so the strip has two
        // items with "+". Option 2 brings the second clip back.
        option(editor, 1)
        assertEquals(listOf(Uri.fromFile(first)), uris())
        assertEquals(2, composer.adapter!!.itemCount) // the clip and "+"
        option(editor, 2)
        assertEquals(both, uris())
        // The second clip ends at 8 s, that is 5 s plus 3 s.
        assertEquals(8_000_000_000L, composition.parts[1].globalEndTime)

        // the clip trim tool's remove option, then undo in the composition tool
        click(composer, 1)
        // In the clip trim tool, option 3 removes the clip opened at position 1, and accept then
        // closes the tool.
        option(editor, 3)
        editor.findViewById<View>(R.id.toolAccept).performClick()
        EditorTesting.idle()
        assertEquals(listOf(Uri.fromFile(first)), uris())
        option(editor, 1)
        assertEquals(both, uris())
        // Two clips plus "+" are shown again.
        assertEquals(3, composer.adapter!!.itemCount)
        option(editor, 1) // the steps before the clip trim tool opened stay
        assertEquals(listOf(Uri.fromFile(first)), uris())
    }

    @Test
    fun libraryShowsCategoriesAndAPickedClipIsAdded() {
        val clip = VideoTesting.clip(2000)
        // The library config is changed before the editor starts, with one category holding one
        // 2-second clip.
        val editor = VideoTesting.startEditor(VideoTesting.clip(5000)) { settings: SettingsList ->
            settings.getSettingsModel(UiConfigVideoLibrary::class.java).videoClipLists.add(
                VideoClipCategoryItem("nature", "Nature", null, listOf(VideoClipItem("river", "River", Uri.fromFile(clip)))))
        }
        val composer = openComposition(editor)
        val menu = editor.stateHandler[UiStateMenu::class]
        assertTrue(VideoLibraryToolPanel.isAvailable(editor.stateHandler))
        assertEquals("imgly_tool_composition", menu.currentToolId) // asking opens nothing
        // With a library configured, "+" at position 1 opens the library tool instead of the
        // system picker.
        click(composer, 1)
        assertEquals("imgly_tool_video_library", menu.currentToolId)
        val panel = menu.currentTool.toolView
        val categories = panel.findViewById<RecyclerView>(R.id.optionList)
        assertEquals(listOf("Nature"), (categories.adapter as ItemListAdapter).items.map { (it as PanelItem).name })
        click(categories, 0)
        val clips = panel.findViewById<RecyclerView>(R.id.grid)
        assertEquals(listOf("River"), (clips.adapter as ItemListAdapter).items.map { (it as PanelItem).name })
        val composition = editor.stateHandler[VideoCompositionSettings::class]
        val addedOn = ArrayList<Thread>()
        // Records the thread each VIDEO_ADDED event is raised on. Once waitFor sees two parts,
        // exactly one such event must have come, on the main looper's thread.
        composition.addCallback { if (it == "VideoCompositionSettings.VIDEO_ADDED") addedOn += Thread.currentThread() }
        click(clips, 0)
        waitFor { composition.parts.size == 2 }
        assertEquals(listOf(Looper.getMainLooper().thread), addedOn)
        // The library clip is added after the clip the editor started with.
        assertEquals(Uri.fromFile(clip), composition.parts[1].videoSource.sourceAsUri)
    }
}
