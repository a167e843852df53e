/*
 * Robolectric tests of the audio gallery on a video editor. `openGallery` starts the editor with
 * two registered tracks in two groups, clicks the audio tool in the main option list, and checks
 * that the gallery tool is current. Each test finds the category list by its content, clicks rows
 * through their view holders, and runs the main looper with `EditorTesting.idle` after each click
 * so the posted work is done before it asserts. The song list is measured and laid out by hand
 * before a row past the first is reached.
 */
package ly.img.android.lannovo.ui.activity

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigAudio
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AudioTrackGroupItem
import ly.img.android.lannovo.ui.panels.item.AudioTrackItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioGalleryTest {
    /**
     * Collects RecyclerViews depth-first in child order. A RecyclerView is returned alone, without
     * searching inside it; any other leaf view adds nothing.
     */
    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun galleryOpensWithCategoriesAndChoosingATrackSetsTheOverlay() {
        val editor = openGallery()
        val menu = editor.stateHandler[UiStateMenu::class]

        val root = editor.window.decorView
        // Picks the category list by content rather than by id. `as?` skips lists with other
        // adapters, and `firstOrNull` skips empty ones.
        val categories = lists(root).first { (it.adapter as? ItemListAdapter)?.items?.firstOrNull() is AudioTrackGroupItem }
        assertEquals(listOf("All", "Calm"), (categories.adapter as ItemListAdapter).items.map { (it as AudioTrackGroupItem).name })
        // Position 1 is "Calm", which holds only pop, so the song list should shrink to one row.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        EditorTesting.idle()
        val songs = root.findViewById<RecyclerView>(audio.R.id.songList)
        assertEquals(1, songs.adapter!!.itemCount)

        // Back to "All" (pop, rock), so two rows are expected.
        categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        EditorTesting.idle()
        // A fixed 1080x600 layout makes the RecyclerView bind its rows. Without it,
        // `findViewHolderForAdapterPosition(1)` can return null and the `!!` throws.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        songs.layout(0, 0, 1080, 600)
        assertEquals(2, songs.adapter!!.itemCount)
        val row = songs.findViewHolderForAdapterPosition(1)!!.itemView
        // The click goes to `content_holder` inside the row, not to the row's root. Position 1 is
        // rock.
        row.findViewById<View>(audio.R.id.content_holder).performClick()
        EditorTesting.idle()
        assertEquals("rock", ((songs.adapter as ItemListAdapter).selectedItem as AudioTrackItem).getIdentifier())

        // The overlay is set after accept by work that is not done on return. The loop polls every
        // 20 ms for up to 5 s, idling the looper each round, and stops as soon as the overlay is
        // non-null. On a timeout the next assertion sees null.
        menu.notifyAcceptClicked()
        val overlay = editor.stateHandler[AudioOverlaySettings::class]
        val end = System.currentTimeMillis() + 5000
        while (overlay.audioOverlay == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            EditorTesting.idle()
        }
        assertEquals("rock", overlay.audioOverlay?.id)
        assertEquals("imgly_tool_audio_overlay_options", menu.currentToolId)
    }

    /** The editor on a video with the tracks pop and rock in the groups All (both) and Calm (pop), the audio gallery opened. */
    private fun openGallery(): PhotoEditorActivity {
        // Each asset has 8820 samples. `AudioTesting.asset` registers them as stereo at 44100 Hz,
        // which gives 4410 frames, or 0.1 s. The assets are added before the groups that name them
        // by id.
        val editor = VideoTesting.startEditor(VideoTesting.clip(3000)) {
            it.getSettingsModel(AssetConfig::class.java).addAssets(
                AudioTesting.asset("pop", ShortArray(4410 * 2)), AudioTesting.asset("rock", ShortArray(4410 * 2)))
            it.getSettingsModel(UiConfigAudio::class.java).audioTrackLists.addAll(listOf(
                AudioTrackGroupItem("all", "All", listOf(AudioTrackItem("pop", null), AudioTrackItem("rock", null))),
                AudioTrackGroupItem("calm", "Calm", listOf(AudioTrackItem("pop", null)))))
        }
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList
        // The adapter position comes from the tool's index in `toolList`, so this relies on both
        // having the same order. A missing tool gives -1, a null holder and a failing `!!`.
        editor.findViewById<RecyclerView>(R.id.optionList).findViewHolderForAdapterPosition(tools.indexOfFirst { it.getToolId() == "imgly_tool_audio_overlay_options" })!!.itemView.performClick()
        EditorTesting.idle()
        // No overlay is set, so this click lands in the gallery. In AudioOptionsTest, where an
        // overlay is preset, the same click stays in the options tool.
        assertEquals("imgly_tool_audio_gallery", editor.stateHandler[UiStateMenu::class].currentToolId)
        return editor
    }

    @Test
    fun galleryOpensOnTheFirstGroupsTracks() {
        // No category is clicked here; the gallery is expected to show the first group's tracks on
        // opening.
        val root = openGallery().window.decorView
        val categories = lists(root).first { (it.adapter as? ItemListAdapter)?.items?.firstOrNull() is AudioTrackGroupItem }
        assertEquals(listOf("All", "Calm"), (categories.adapter as ItemListAdapter).items.map { (it as AudioTrackGroupItem).name })
        val songs = root.findViewById<RecyclerView>(audio.R.id.songList)
        assertEquals(listOf("pop", "rock"), (songs.adapter as ItemListAdapter).items.map { (it as AudioTrackItem).getIdentifier() })
    }

    @Test
    fun leavingAfterDeselectingThePreviewedTrackUnmutesTheVideo() {
        val editor = openGallery()
        val root = editor.window.decorView
        val categories = lists(root).first { (it.adapter as? ItemListAdapter)?.items?.firstOrNull() is AudioTrackGroupItem }
        // Opens "All" so that position 1 of the song list is rock.
        categories.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        EditorTesting.idle()
        val songs = root.findViewById<RecyclerView>(audio.R.id.songList)
        // The layout is redone before every click because the selection may rebind rows.
        fun clickTrack() {
            songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
            songs.layout(0, 0, 1080, 600)
            songs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(audio.R.id.content_holder).performClick()
            EditorTesting.idle()
        }
        val trim = editor.stateHandler[TrimSettings::class]
        // The first click selects rock and starts its preview.
        clickTrack()
        assertTrue(trim.isMuted) // the video is silent while the track previews
        clickTrack() // the track deselected
        // A second click on the selected row clears the selection.
        assertEquals(null, (songs.adapter as ItemListAdapter).selectedItem)
        // Accepting with nothing selected is expected to undo the preview's mute.
        editor.stateHandler[UiStateMenu::class].notifyAcceptClicked()
        EditorTesting.idle()
        assertFalse(trim.isMuted)
    }
}
