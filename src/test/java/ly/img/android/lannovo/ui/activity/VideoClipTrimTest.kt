/*
 * Tests the clip trim tool and how its config object fills the trim quick options. The first test
 * makes the only part of a 5-second clip the current video and opens the trim tool by id. It then
 * drags the slider's start a fifth of the way along, checks the new start and length, and clicks
 * option 3, which removes the clip. The second test applies a ClipTrimClass holding only the
 * DELETE action to a fresh SettingsList and reads back the option ids it produces.
 */
package ly.img.android.lannovo.ui.activity

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.sdk.config.CanvasAction
import ly.img.android.sdk.config.ClipTrimClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import product.Product
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoClipTrimTest {
    @Test
    fun clipTrimSetsTheClipsStartAndRemovesIt() {
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(VideoTesting.clip(5000)))
        val composition = editor.stateHandler[VideoCompositionSettings::class]
        val part = composition.parts.single()
        editor.stateHandler[VideoState::class].video = part
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.openTool("imgly_tool_composition_trim")
        EditorTesting.idle()
        val panel = menu.currentTool.toolView

        val slider = panel.findViewById<View>(R.id.trimSlider)
        // The touch range is taken as the slider width minus a 16 dp inset on each side. Moving
        // from the inset to the inset plus a fifth of that range therefore stands for a fifth of
        // the 5000 ms clip.
        val inset = 16 * slider.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to inset, MotionEvent.ACTION_UP to inset + (slider.width - 2 * inset) / 5f)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, slider.height / 2f, 0))
        }
        // Times are in nanoseconds: a start of 1e9 is 1 s and the remaining length of 4e9 is 4 s,
        // each within 20 ms.
        assertEquals(1e9, part.startOffset.toDouble(), 2e7)
        assertEquals(4e9, part.trimLength.toDouble(), 2e7)

        val options = editor.stateHandler[UiConfigComposition::class].trimQuickOptions
        // Option 3 is found by id, not by position, in the quick option list, and clicking it must
        // remove the only part.
        panel.findViewById<RecyclerView>(R.id.quickOptionList).findViewHolderForAdapterPosition(options.indexOfFirst { it.id == 3 })!!.itemView.performClick()
        assertEquals(0, composition.parts.size)
    }

    @Test
    fun clipTrimConfigSetsTheOptions() {
        val settings = SettingsList(Product.VESDK)
        ClipTrimClass().apply { canvasActions = arrayOf(CanvasAction.DELETE) }.applyOn(settings)
        // Spacer items are filtered out before the ids are read, so only real options are
        // compared.
        val ids = settings.getSettingsModel(UiConfigComposition::class.java).trimQuickOptions.filter { it !is ly.img.android.lannovo.ui.panels.item.SpacerItem }.map(AbstractOptionItem::getId)
        assertEquals(listOf(3), ids)
    }
}
