/*
 * A Robolectric test of the trim tool on a 5 s clip whose maximum video length is set to 3 s. drag
 * sends a down, one move and an up to the trim slider, with times turned into x positions. The
 * test then checks TrimSettings against the maximum and minimum lengths and checks that the play
 * button toggles playback.
 */
package ly.img.android.lannovo.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoTrimTest {
    /** Drags on [slider] from the time [from] to the time [to] (seconds) of a [total]-second time line. */
    private fun drag(slider: View, total: Float, from: Float, to: Float) {
        // The time line is taken to start and end 16 dp in from each side of the slider.
        val inset = 16 * slider.resources.displayMetrics.density
        // Maps time linearly between the insets. With width 1000 px and density 1, t = 1 of 5
        // gives 16 + 968 × 1 / 5 = 209.6.
        fun x(t: Float) = inset + (slider.width - 2 * inset) * t / total
        val y = slider.height / 2f
        val time = SystemClock.uptimeMillis()
        // All three events share one event time: the down at from, one move at the midpoint, and
        // the up at to.
        for ((action, t) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to (from + to) / 2, MotionEvent.ACTION_UP to to)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x(t), y, 0))
        }
    }

    @Test
    fun trimHandlesSetStartAndEndWithinTheLimitsAndPlayToggles() {
        val editor = VideoTesting.startEditor(VideoTesting.clip(5000)) { it.getSettingsModel(TrimSettings::class.java).setMaximumVideoLength(3, TimeUnit.SECONDS) }
        // the menu offers the composition tool, which replaces trim there; the trim tool is opened by its id
        editor.stateHandler[UiStateMenu::class].openTool("imgly_tool_trim")
        EditorTesting.idle()
        assertEquals("imgly_tool_trim", editor.stateHandler[UiStateMenu::class].currentToolId)
        val trim = editor.stateHandler[TrimSettings::class]
        val slider = editor.findViewById<View>(videotrim.R.id.trimSlider)

        drag(slider, 5f, 0f, 1f)
        // A 2e7 ns (20 ms) tolerance absorbs pixel rounding of the dragged start.
        assertEquals(1e9, trim.startOffset.toDouble(), 2e7)
        assertEquals(3_000_000_000L, trim.getEndTime())
        // Moving the end to 5 s would make a 4 s span; the 3 s maximum keeps the end at start + 3
        // s.
        drag(slider, 5f, 3f, 5f) // held at the maximum length
        assertEquals(trim.startOffset + 3_000_000_000L, trim.getEndTime())
        // The start is dragged to 3.9 s, only 0.1 s before an end of about 4 s, so it is held 0.5
        // s before the end.
        drag(slider, 5f, 1f, 3.9f) // held at the minimum length
        assertEquals(trim.getEndTime() - 500_000_000L, trim.startOffset)

        val videoState = editor.stateHandler[VideoState::class]
        // Playback is checked relative to its start state, and the two clicks restore it.
        val playing = videoState.isPlaying()
        editor.findViewById<View>(videotrim.R.id.playBtn).performClick()
        assertEquals(!playing, videoState.isPlaying())
        editor.findViewById<View>(videotrim.R.id.playBtn).performClick()
        assertEquals(playing, videoState.isPlaying())
    }
}
