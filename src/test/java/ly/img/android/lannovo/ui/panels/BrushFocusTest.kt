/*
 * Robolectric tests that drive the brush and focus tools by touches on the editor preview. screen
 * turns points given relative to the image into view points through the editor's image
 * transformation. touch builds events that carry any number of pointers, drag chains them into a
 * one-finger path, and click uses the list adapter's performClick. Each helper idles the main
 * looper afterwards so that handlers run before asserts, and strokes copies the painted chunks
 * into a list.
 */
package ly.img.android.lannovo.ui.panels

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import brush.BrushInfo
import ly.img.android.lannovo.backend.model.state.BrushSettings
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.FocusSettings
import ly.img.android.lannovo.backend.model.state.FocusSettings.FocusType
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.ui.activity.EditorActivity
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.sdk.config.Brush
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrushFocusTest {
    /** The view point of the image point at [rx], [ry] (relative to the image size). */
    private fun screen(editor: EditorActivity, rx: Float, ry: Float): FloatArray {
        // Scales by the image size, then maps through the image transformation: on 640 × 480,
        // (0.25, 0.5) becomes (160, 240) before mapping.
        val size = editor.stateHandler[LoadState::class].imageSize
        return floatArrayOf(rx * size.width, ry * size.height).also { editor.stateHandler[EditorShowState::class].obtainImageTransformation().mapPoints(it) }
    }

    /** Sends one touch with the pointers at [xy] (x, y pairs) to the preview. */
    private fun touch(editor: Activity, action: Int, vararg xy: Float) {
        // Each x, y pair is one pointer, and pointer ids run 0 to n − 1.
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[it * 2]; y = xy[it * 2 + 1]; pressure = 1f; size = 1f } }
        editor.findViewById<View>(R.id.editorImageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        EditorTesting.idle()
    }

    /** A one-finger drag through the view points [points] (x, y pairs). */
    private fun drag(editor: Activity, vararg points: Float) {
        touch(editor, MotionEvent.ACTION_DOWN, points[0], points[1])
        // The pairs between the first and the last become moves. Six values give one move from
        // index 2, and two values give a down and an up at one point.
        for (i in 2 until points.size - 2 step 2) touch(editor, MotionEvent.ACTION_MOVE, points[i], points[i + 1])
        touch(editor, MotionEvent.ACTION_UP, points[points.size - 2], points[points.size - 1])
    }

    /** Clicks the item with [id] in the list [listId] of the open tool, as a user would. */
    private fun click(editor: EditorActivity, listId: Int, id: Int) {
        val adapter = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(listId).adapter as ItemListAdapter
        // Picks the first option item with that id; if none matches, first throws.
        adapter.performClick(adapter.items.first { (it as? AbstractOptionItem)?.getId() == id })
        EditorTesting.idle()
    }

    private fun open(editor: EditorActivity, toolId: String) {
        editor.stateHandler[UiStateMenu::class].openTool(toolId)
        EditorTesting.idle()
    }

    /**
     * Copies the chunks by index into a list, giving a snapshot at the time of the call.
     */
    private fun strokes(brush: BrushSettings) = brush.painting.paintChunks.let { c -> List(c.size()) { c.get(it) } }

    @Test
    fun paint() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(EditorTesting.jpeg(640, 480))) as EditorActivity
        val brush = editor.stateHandler[BrushSettings::class]
        open(editor, BrushToolPanel.TOOL_ID)
        // One drag through three points makes one stroke.
        drag(editor, *screen(editor, 0.25f, 0.5f), *screen(editor, 0.5f, 0.5f), *screen(editor, 0.75f, 0.25f))
        assertEquals(1, strokes(brush).size)
        // Stored points are relative to the image, so they match the relative inputs within 0.01.
        strokes(brush)[0].points.toList().zip(listOf(0.25f, 0.5f, 0.5f, 0.5f, 0.75f, 0.25f)).forEach { (a, e) -> assertEquals(e, a, 0.01f) }
        drag(editor, *screen(editor, 0.1f, 0.1f), *screen(editor, 0.3f, 0.3f))
        assertEquals(2, strokes(brush).size)

        // Quick option 3 removes the last stroke, and option 2 brings it back.
        click(editor, R.id.quickOptionList, 3)
        assertEquals(1, strokes(brush).size)
        click(editor, R.id.quickOptionList, 2)
        assertEquals(2, strokes(brush).size)

        // Accepting keeps both strokes.
        editor.findViewById<View>(R.id.toolAccept).performClick()
        EditorTesting.idle()
        assertEquals(2, strokes(brush).size)
        drag(editor, *screen(editor, 0.6f, 0.6f), *screen(editor, 0.9f, 0.9f)) // tool closed: no stroke
        assertEquals(2, strokes(brush).size)
        open(editor, BrushToolPanel.TOOL_ID)
        drag(editor, *screen(editor, 0.6f, 0.6f), *screen(editor, 0.9f, 0.9f))
        assertEquals(3, strokes(brush).size)
        // Cancelling drops the stroke drawn since the tool was reopened, taking the count from 3
        // back to 2.
        editor.findViewById<View>(R.id.toolCancel).performClick()
        EditorTesting.idle()
        assertEquals(2, strokes(brush).size)
    }

    @Test
    fun brushOptions() {
        // The default size 0.5 is set above the 0.1 maximum on purpose.
        val editor = EditorTesting.startEditor { Brush().apply { defaultSize = 0.5f; maximumSize = 0.1f }.applyOn(it) } as EditorActivity
        val brush = editor.stateHandler[BrushSettings::class]
        open(editor, BrushToolPanel.TOOL_ID)
        assertEquals(0.1f, brush.brushSize, 0f) // past the maximum: held at it

        val view = editor.stateHandler[UiStateMenu::class].currentTool.toolView
        val slider = view.findViewById<SeekBar>(R.id.seekBar)
        // The final BrushInfo shows what these set: option 5 with half the slider gives 0.05, half
        // the 0.1 maximum, and option 1 with the slider at 0 gives 0.01.
        click(editor, R.id.optionList, 5)
        slider.progress = slider.max / 2
        click(editor, R.id.optionList, 1)
        slider.progress = 0
        // Option 4 shows the colour list that the next lines use.
        click(editor, R.id.optionList, 4)
        val colors = view.findViewById<RecyclerView>(R.id.colorList).adapter as ItemListAdapter
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.colorList).visibility)
        colors.performClick(colors.items.first { (it as ColorItem).getColor().toArgb() == Color.BLACK })

        drag(editor, *screen(editor, 0.2f, 0.2f), *screen(editor, 0.8f, 0.8f))
        assertEquals(BrushInfo(0.05f, 0.01f, Color.BLACK), strokes(brush)[0].brush)
    }

    @Test
    fun focus() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(EditorTesting.jpeg(640, 480))) as EditorActivity
        val focus = editor.stateHandler[FocusSettings::class]
        open(editor, FocusToolPanel.TOOL_ID)
        // Option 1 selects the radial focus.
        click(editor, R.id.optionList, 1)
        assertEquals(FocusType.RADIAL, focus.focusType)

        val (cx, cy) = screen(editor, 0.5f, 0.5f).toList()
        // The x distance between image x 0 and x 640 in view pixels, divided by 640.
        val scale = (screen(editor, 1f, 0f)[0] - screen(editor, 0f, 0f)[0]) / 640 // view pixels per image pixel
        // Moves the centre by 40 × 20 view pixels. With scale 1.5 the expected centre x is 0.5 +
        // 40 / 1.5 / 640 ≈ 0.5417.
        drag(editor, cx, cy, cx + 20, cy + 10, cx + 40, cy + 20)
        assertEquals(0.5f + 40 / scale / 640, focus.centerX, 1e-3f)
        assertEquals(0.5f + 20 / scale / 480, focus.centerY, 1e-3f)

        val radius = focus.radius
        val (px, py) = screen(editor, focus.centerX, focus.centerY).toList()
        // A pinch at the centre: the second pointer goes down at index 1, the fingers spread from
        // 20 to 40 px apart, then they lift. The radius is expected to double.
        touch(editor, MotionEvent.ACTION_DOWN, px - 10, py)
        touch(editor, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), px - 10, py, px + 10, py)
        touch(editor, MotionEvent.ACTION_MOVE, px - 20, py, px + 20, py)
        touch(editor, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), px - 20, py, px + 20, py)
        touch(editor, MotionEvent.ACTION_UP, px - 20, py)
        assertEquals(radius * 2, focus.radius, 1e-3f)

        click(editor, R.id.optionList, 2)
        assertEquals(FocusType.MIRRORED, focus.focusType)
        val mirroredRadius = focus.radius
        // The mirrored radius is relative to the image height 480, so the line lies radius × 480 ×
        // scale view pixels below the centre.
        val lineY = py + mirroredRadius * 480 * scale // the mirrored line below the centre
        drag(editor, px, lineY, px, lineY + 25, px, lineY + 30) // dragged away from the centre: the lines part
        // Dragging 30 px away adds 30 / scale / 480 to the radius.
        assertEquals(mirroredRadius + 30 / scale / 480, focus.radius, 1e-3f)

        click(editor, R.id.optionList, 3)
        assertEquals(FocusType.LINEAR, focus.focusType)
        val height = focus.height
        // The height is also relative to 480, so the handle lies height × 480 × scale view pixels
        // above the centre.
        val edgeY = py - height * 480 * scale // the edge handle above the centre
        drag(editor, px, edgeY, px, edgeY - 15, px, edgeY - 30)
        assertEquals(height + 30 / scale / 480, focus.height, 1e-3f)

        // With option 0 a drag from the centre has to change none of the four values.
        click(editor, R.id.optionList, 0)
        val before = listOf(focus.centerX, focus.centerY, focus.radius, focus.height)
        drag(editor, px, py, px + 40, py + 40, px + 80, py + 80)
        assertEquals(before, listOf(focus.centerX, focus.centerY, focus.radius, focus.height))
    }
}
