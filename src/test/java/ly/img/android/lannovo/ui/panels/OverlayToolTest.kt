/*
 * Tests the overlay tool in two ways. One test clicks an overlay, a blend mode and the middle of
 * the opacity slider, then reads all three back from OverlaySettings. The other calls
 * OverlayLayer.fitRectToAspect directly on fixed rectangles. Those cases show that the fitted rect
 * keeps the overlay's aspect, starts at the image rect's top-left and covers the rect in both
 * directions.
 */
package ly.img.android.lannovo.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import blending.BlendMode
import geometry.PathBounds
import ly.img.android.lannovo.backend.layer.OverlayLayer
import ly.img.android.lannovo.backend.model.state.OverlaySettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlayToolTest {
    @Test
    fun chooseOverlayBlendModeAndOpacity() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val settings = editor.stateHandler[OverlaySettings::class]
        ToolTesting.openTool(editor, OverlayToolPanel.TOOL_ID)
        ToolTesting.row(editor, R.id.optionList, 1).itemView.performClick()
        // No idle runs between these clicks; the single idle after the slider touch lets all three
        // changes land before the assertion.
        ToolTesting.row(editor, R.id.blendModeList, 2).itemView.performClick()
        val slider = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<SeekSlider>(R.id.slider_adjustment)
        // A down and up at half the slider's width is a tap in its middle, which the assertion
        // expects to give opacity 0.5.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            slider.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, slider.width / 2f, 1f, 0))
        EditorTesting.idle()
        assertEquals(listOf<Any>("imgly_overlay_light", BlendMode.OVERLAY, 0.5f), listOf(settings.overlaySource.id, settings.blendMode, settings.opacity))
    }

    @Test
    fun overlayCoversTheImageRectFromItsTopLeft() {
        // For a 1000 × 500 rect and a square 100 × 100 overlay, the width of 1000 decides the
        // size. The result is 1000 × 1000, so it overhangs the bottom.
        val fitted = OverlayLayer.fitRectToAspect(PathBounds.obtain(0f, 0f, 1000f, 500f), 100, 100)
        assertEquals(listOf(0f, 0f, 1000f, 1000f), listOf(fitted.left, fitted.top, fitted.right, fitted.bottom))
        // For a 100 × 400 rect at 10, 20 and an overlay with aspect 2 (200 × 100), the height of
        // 400 decides the size. The width becomes 800, so right is 10 + 800 = 810.
        val tall = OverlayLayer.fitRectToAspect(PathBounds.obtain(10f, 20f, 110f, 420f), 200, 100)
        assertEquals(listOf(10f, 20f, 810f, 420f), listOf(tall.left, tall.top, tall.right, tall.bottom))
    }
}
