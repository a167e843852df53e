/*
 * Drives the sticker tool's Giphy picker in a Robolectric editor against a local GiphyServer,
 * whose address is handed to the Giphy client through a system property. Each test starts its own
 * server and clears the properties afterwards. One test walks through loading, searching, an empty
 * result and picking a sticker; the other checks that without an API key nothing is requested.
 */
package giphy.sticker

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import giphy.R
import giphy.api.Giphy
import giphyserver.GiphyServer
import java.time.Duration
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.ui.activity.LauncherActivity
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.panels.StickerToolTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
class GiphyPickerTest {
    private lateinit var server: GiphyServer

    @Before
    fun startServer() {
        server = GiphyServer()
        System.setProperty(Giphy.BASE_URL_PROPERTY, server.url)
    }

    @After
    fun stopServer() {
        server.close()
        System.clearProperty(Giphy.BASE_URL_PROPERTY)
        // The key is cleared as well, since giphyPicker sets it and giphyWithoutApiKeyLoadsNothing
        // depends on it being absent.
        System.clearProperty(LauncherActivity.GIPHY_API_KEY_PROPERTY)
    }

    /** Runs the main thread (and its delayed work) until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 10 s of real time without failing; the assertion after each wait then
        // reports the failure.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            // Each round moves the main looper's clock on by 50 ms so delayed main-thread work
            // runs, then sleeps so background HTTP answers can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun openGiphy(): Pair<PhotoEditorActivity, View> {
        val editor = StickerToolTest.openStickerTool()
        StickerToolTest.click(editor, resources.R.id.optionList, 2) // the Giphy category
        // single() fails if the click opened no Giphy fragment or more than one.
        val fragment = editor.supportFragmentManager.fragments.filterIsInstance<GiphyStickerFragment>().single()
        return editor to fragment.requireView()
    }

    private fun grid(view: View) = view.findViewById<RecyclerView>(R.id.sticker_grid)

    @Test
    fun giphyPicker() {
        System.setProperty(LauncherActivity.GIPHY_API_KEY_PROPERTY, "test-key")
        val (editor, view) = openGiphy()
        // Before any search the grid shows every GIF the server holds.
        waitFor { grid(view).adapter!!.itemCount == server.gifs.size }
        assertEquals(server.gifs.size, grid(view).adapter!!.itemCount)

        view.findViewById<EditText>(R.id.search_input).setText("summer")
        waitFor { grid(view).adapter!!.itemCount == 2 }
        assertEquals(2, grid(view).adapter!!.itemCount)
        // The last request's URL is the assertion message and must carry the query.
        assertTrue(server.requests.last(), server.requests.last().contains("q=summer"))

        view.findViewById<EditText>(R.id.search_input).setText("zebra")
        waitFor { view.findViewById<View>(R.id.no_result_element).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.no_result_element).visibility)
        // For a query with no hits the info text names the query.
        assertEquals(editor.getString(R.string.no_results_for_query, "zebra"), view.findViewById<TextView>(R.id.info).text.toString())

        view.findViewById<EditText>(R.id.search_input).setText("sun")
        waitFor { grid(view).adapter!!.itemCount == 1 }
        // Clicking the only result adds a sticker layer and selects it; its URI ends with the
        // GIF's file name.
        grid(view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val layers = editor.stateHandler[LayerListSettings::class]
        waitFor { layers.selectedLayer != null }
        val sticker = layers.selectedLayer as ImageStickerLayerSettings
        assertTrue(sticker.stickerConfig!!.uri.toString().endsWith("giphy_sun.gif"))
    }

    @Test
    fun giphyWithoutApiKeyLoadsNothing() {
        val (editor, view) = openGiphy()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(editor.getString(R.string.api_key_missing), ShadowToast.getTextOfLatestToast())
        assertEquals(0, grid(view).adapter!!.itemCount)
        // Without a key the picker shows a toast and sends no request at all.
        assertEquals(emptyList<String>(), server.requests)
    }
}
