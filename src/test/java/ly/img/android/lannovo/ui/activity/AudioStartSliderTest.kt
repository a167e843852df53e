package ly.img.android.lannovo.ui.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import config.AudioAsset
import ly.img.android.lannovo.backend.decoder.AudioSource
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioStartSliderTest {
    /** The tallest drawn bar (in px) between the fractions [from] and [to] of the view's width. */
    private fun barHeight(bitmap: Bitmap, from: Float, to: Float) =
        ((bitmap.width * from).toInt() until (bitmap.width * to).toInt()).maxOf { x -> (0 until bitmap.height).count { y -> bitmap.getPixel(x, y) ushr 24 != 0 } }

    @Test
    fun startSliderDrawsWaveFormAndDragsWithinLimits() {
        // 4 s mono at 8 kHz of a 400 Hz tone (zero at every bar's own time: the bars show its peaks): loud for the first
        // 1.5 s, a quarter as loud after; the video is 3 s long.
        val samples = ShortArray(32000) { ((if (it < 12000) 16000 else 4000) * Math.sin(2 * Math.PI * 400 * it / 8000)).roundToInt().toShort() }
        val editor = VideoTesting.startEditor(VideoTesting.clip(3000)) {
            it.getSettingsModel(AudioOverlaySettings::class.java).audioOverlay = AudioAsset("track", AudioSource(AudioTesting.track(samples, 8000, 1)))
        }
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList
        editor.findViewById<RecyclerView>(R.id.optionList).findViewHolderForAdapterPosition(tools.indexOfFirst { it.getToolId() == "imgly_tool_audio_overlay_options" })!!.itemView.performClick()
        EditorTesting.idle()
        val view = editor.findViewById<View>(jo.R.id.audioPlayWindowSlider)
        val overlay = editor.stateHandler[AudioOverlaySettings::class]

        // The selection (the middle two thirds) shows the 3 s from the start: 0..1.5 s loud bars, 1.5..3 s quarter bars.
        var bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        for (i in 0 until 200) {
            EditorTesting.idle()
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            // Done once the bars of both halves have grown past the round caps of empty ones.
            if (minOf(barHeight(bitmap, 0.25f, 0.45f), barHeight(bitmap, 0.55f, 0.75f)) > 8 * view.resources.displayMetrics.density) break
            Thread.sleep(20)
        }
        val loud = barHeight(bitmap, 0.25f, 0.45f)
        val quiet = barHeight(bitmap, 0.55f, 0.75f)
        // Bars are 3 dp round-capped lines; the loudest fills the 46 dp box.
        val dp = view.resources.displayMetrics.density
        assertEquals(49 * dp, loud.toFloat(), 2f)
        assertEquals(46 * dp / 4 + 3 * dp, quiet.toFloat(), 2f)

        val location = IntArray(2).also { view.getLocationInWindow(it) }
        fun drag(dx: Float) {
            val x = location[0] + view.width / 2f
            val y = location[1] + view.height / 2f
            val time = SystemClock.uptimeMillis()
            for ((action, at) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x + dx, MotionEvent.ACTION_UP to x + dx)) {
                editor.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, y, 0))
            }
            EditorTesting.idle()
        }
        // 3 s over the selection (2/3 of the width): dragging left by a sixth of the selection starts the track 0.5 s later.
        val msPerPx = 3000f / (view.width * 2 / 3f)
        drag(-view.width / 9f)
        assertEquals(500f, overlay.startInNanoseconds / 1e6f, 2 * msPerPx)
        // The start runs from 0 to track minus video length (1 s); past it, at most the 10 dp elastic zone.
        val elastic = 10 * view.resources.displayMetrics.density * msPerPx
        drag(-view.width.toFloat())
        val right = overlay.startInNanoseconds / 1e6f
        assertTrue("$right", right > 1000f && right <= 1000f + elastic)
        drag(view.width * 2f)
        val left = overlay.startInNanoseconds / 1e6f
        assertTrue("$left", left < 0f && left >= -elastic)
    }
}
