/*
 * A Robolectric test that opens the adjustment tool and picks its first option row. It drags that
 * option's slider from the middle to the right edge, expects brightness 1, and then cancels the
 * tool, which must return brightness to 0. The touches are dispatched straight to the slider at
 * its vertical centre.
 */
package ly.img.android.lannovo.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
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
class AdjustmentToolTest {
    @Test
    fun brightnessSliderToItsTopThenCancel() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val adjustment = editor.stateHandler[ColorAdjustmentSettings::class]
        ToolTesting.openTool(editor, AdjustmentToolPanel.TOOL_ID)
        ToolTesting.row(editor, R.id.optionList, 0).itemView.performClick()
        val slider = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<SeekSlider>(R.id.slider_adjustment)
        fun touch(action: Int, x: Float) =
            slider.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, slider.height / 2f, 0))
        // The down lands at the middle, and the move and up go to the right edge, the slider's
        // top.
        touch(MotionEvent.ACTION_DOWN, slider.width / 2f)
        touch(MotionEvent.ACTION_MOVE, slider.width.toFloat())
        touch(MotionEvent.ACTION_UP, slider.width.toFloat())
        assertEquals(1f, adjustment.brightness, 0f)

        ToolTesting.cancel(editor)
        assertEquals(0f, adjustment.brightness, 0f)
    }
}
