/*
 * Opens the audio options tool on a video whose overlay is preset, then checks three things. The
 * level slider maps touches onto -1..1 and snaps near 0; quick option 0 toggles playback; quick
 * option 1 removes the overlay and returns to the main menu.
 */
package ly.img.android.lannovo.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.ui.model.state.UiConfigAudio
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioOptionsTest {
    /** Drags on [slider] (range -1..1) to [value]. */
    private fun slide(slider: View, value: Float) {
        // The value's x is interpolated linearly between 16 dp insets. For example, with a width
        // of 1000 px and a density of 2, the inset is 32 and 0.5 gives 32 + 936 * 0.75 = 734.
        val inset = 16 * slider.resources.displayMetrics.density
        val x = inset + (slider.width - 2 * inset) * (value + 1) / 2
        val time = SystemClock.uptimeMillis()
        // Down, move and up all fall on one x with one timestamp, so the result depends on where
        // the touch lands, not on drag distance.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, slider.height / 2f, 0))
        }
    }

    @Test
    fun levelSliderPlayAndRemove() {
        val editor = VideoTesting.startEditor(VideoTesting.clip(3000)) {
            // With the overlay preset, the audio tool opens straight into its options.
            it.getSettingsModel(AudioOverlaySettings::class.java).audioOverlay = AudioTesting.asset("track", ShortArray(4410 * 2))
        }
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList
        editor.findViewById<RecyclerView>(R.id.optionList).findViewHolderForAdapterPosition(tools.indexOfFirst { it.getToolId() == "imgly_tool_audio_overlay_options" })!!.itemView.performClick()
        EditorTesting.idle()
        val menu = editor.stateHandler[UiStateMenu::class]
        assertEquals("imgly_tool_audio_overlay_options", menu.currentToolId)
        val overlay = editor.stateHandler[AudioOverlaySettings::class]

        val slider = editor.findViewById<View>(jo.R.id.slider_adjustment)
        slide(slider, 0.5f)
        // The 0.02 tolerance covers pixel rounding in the x mapping.
        assertEquals(0.5f, overlay.audioLevel, 0.02f)
        // There is no tolerance here, so the snap must yield exactly 0.
        slide(slider, 0.01f) // caught by the snap at 0
        assertEquals(0f, overlay.audioLevel)

        val options = editor.stateHandler[UiConfigAudio::class].quickOptionList
        val list = editor.findViewById<RecyclerView>(jo.R.id.audioAdjustmentSliderList)
        // Maps an option id to its position in `quickOptionList`. The adapter order is taken to
        // match that list.
        fun click(id: Int) = list.findViewHolderForAdapterPosition(options.indexOfFirst { (it as? AbstractOptionItem)?.id == id })!!.itemView.performClick()
        val videoState = editor.stateHandler[VideoState::class]
        // The starting state is captured, so the toggle checks hold whether or not the video
        // starts out playing.
        val playing = videoState.isPlaying()
        click(0)
        assertEquals(!playing, videoState.isPlaying())
        click(0)
        assertEquals(playing, videoState.isPlaying())

        // Removal is finished only after the looper idles.
        click(1)
        EditorTesting.idle()
        assertNull(overlay.audioOverlay)
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
    }
}
