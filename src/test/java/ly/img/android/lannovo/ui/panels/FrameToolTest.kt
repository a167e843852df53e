package ly.img.android.lannovo.ui.panels

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ly.img.android.lannovo.backend.model.state.FrameSettings
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FrameToolTest {
    @Test
    fun chooseFrameAndPinchTheCrop() {
        // The small, known image size makes the expected crop numbers exact.
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(EditorTesting.jpeg(64, 48)))
        ToolTesting.openTool(editor, FrameOptionToolPanel.TOOL_ID)
        ToolTesting.row(editor, R.id.optionList, 1).itemView.performClick()
        EditorTesting.idle()
        assertEquals("imgly_frame_dark", editor.stateHandler[FrameSettings::class].frameSource.id)

        // Two fingers 40 px apart about the preview's centre spread to 80 px: a pinch to 2x halves the crop about its centre.
        val preview = editor.findViewById<View>(R.id.editorImageView)
        val cx = preview.width / 2f
        val cy = preview.height / 2f
        // Every event reuses this down time, so the preview sees all events below as one gesture.
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, vararg xs: Float) {
            val properties = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = cy; pressure = 1f; size = 1f } }
            preview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        touch(MotionEvent.ACTION_DOWN, cx - 20)
        // The pointer index is packed into the action bits, so this marks pointer 1 as the finger
        // that went down.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cx + 20)
        touch(MotionEvent.ACTION_MOVE, cx - 40, cx + 40)
        // Crop edges are rounded to whole pixels, so the assertions can compare exact floats.
        fun crop() = editor.stateHandler[TransformSettings::class].cropRect().let { c -> listOf(c.left, c.top, c.right, c.bottom).map { Math.round(it).toFloat() } }
        // The full crop is 0, 0, 64, 48 with centre 32, 24. A 2x pinch halves it to 32 × 24 about
        // that centre, which gives 16, 12, 48, 36.
        assertEquals(listOf(16f, 12f, 48f, 36f), crop())

        // The fingers lift one after the other: the pinch stays; a later one-finger drag moves the crop from there.
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40, cx + 40)
        // The remaining finger moves after the other has lifted, and the assertion below shows the
        // crop does not move.
        touch(MotionEvent.ACTION_MOVE, cx - 40)
        touch(MotionEvent.ACTION_UP, cx - 40)
        assertEquals(listOf(16f, 12f, 48f, 36f), crop())
        touch(MotionEvent.ACTION_DOWN, cx)
        touch(MotionEvent.ACTION_MOVE, cx - 40)
        touch(MotionEvent.ACTION_UP, cx - 40)
        // A 40 px drag to the left moved the crop right in image pixels, 16 to 20 and 48 to 52.
        // Its 32 × 24 size is kept.
        assertEquals(listOf(20f, 12f, 52f, 36f), crop())
    }
}
