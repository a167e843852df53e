/*
 * Drives the text tool through the editor's own views and checks the resulting TextLayerSettings
 * in the layer list. The tests open the tool from the main menu, type into its input, accept or
 * cancel, and pick fonts and colours from its lists. Touches are built by hand and dispatched to
 * the GL preview view, and screenCenter turns a layer's relative position into preview
 * coordinates. The helpers pick, type and accept act on the tool that UiStateMenu reports as
 * current, so each caller opens the right tool first.
 */
package ly.img.android.lannovo.ui.activity

import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import geometry.PathBounds
import ly.img.android.lannovo.backend.layer.TextLayerRenderer
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.HistoryState
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.TextLayerSettings
import ly.img.android.lannovo.backend.views.ImageGlSurfaceView
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiConfigText
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.model.state.UiStateText
import ly.img.android.lannovo.ui.panels.ColorOptionTextBackgroundToolPanel
import ly.img.android.lannovo.ui.panels.ColorOptionTextForegroundToolPanel
import ly.img.android.lannovo.ui.panels.TextToolPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

/** The text tool and the layers it adds, through the editor the launcher starts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextLayerTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts from a freshly
     * launched editor with no layers.
     */
    private val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
    private val menu = editor.stateHandler[UiStateMenu::class]
    private val layers = editor.stateHandler[LayerListSettings::class]

    private fun openText() {
        // The text tool is looked up by id rather than by a fixed position, so reordering the main
        // menu does not break the helper. If the tool is missing, indexOfFirst gives -1, and the
        // click below fails on a null view holder.
        val position = editor.stateHandler[UiConfigMainMenu::class].toolList.indexOfFirst { it.getToolId() == TextToolPanel.TOOL_ID }
        val tools = editor.findViewById<RecyclerView>(R.id.optionList)
        tools.scrollToPosition(position) // the sticker tool before it pushes it off a narrow screen
        // Idling the main looper lets the RecyclerView lay out after the scroll. Without this, the
        // view holder for the position may not exist yet and the !! throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        tools.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        assertEquals(TextToolPanel.TOOL_ID, menu.currentToolId)
        // Idles after the click so the text panel is in place before type or pick look up views in
        // it.
        EditorTesting.idle()
    }

    /**
     * list is a view id inside the current tool's panel and position is an adapter position. The
     * helper idles first so the list has bound its holders.
     */
    private fun pick(list: Int, position: Int) {
        EditorTesting.idle()
        menu.currentTool.toolView.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun type(text: String) = menu.currentTool.toolView.findViewById<EditText>(R.id.textInput).setText(text)

    private fun accept() = editor.findViewById<View>(R.id.toolAccept).performClick()

    /**
     * Returns the layer that the list has selected after accepting, and the cast takes it to be
     * the new text layer. An empty text adds no layer, as the addText test shows, so the cast
     * would then fail on null.
     */
    private fun addText(text: String): TextLayerSettings {
        openText(); type(text); accept(); EditorTesting.idle()
        return layers.selectedLayer as TextLayerSettings
    }

    private fun preview() = editor.findViewById<ImageGlSurfaceView>(R.id.editorImageView)

    /**
     * points holds x,y pairs, one per pointer, so count is half its length and pointer ids run
     * from 0 to count-1. For example, touch(ACTION_MOVE, 10f, 20f, 30f, 40f) sends two pointers,
     * at (10,20) and (30,40). The result is whether the preview consumed the event.
     */
    private fun touch(action: Int, vararg points: Float): Boolean {
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[it * 2]; y = points[it * 2 + 1] } }
        val time = SystemClock.uptimeMillis()
        return preview().dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    /** Where the text's centre is shown in the preview. */
    private fun screenCenter(text: TextLayerSettings): FloatArray {
        val showState = editor.stateHandler[EditorShowState::class]
        val visible = showState.getVisibleRect(PathBounds.obtain())
        // getX and getY are scaled by the visible rect's width and height, and then mapPoints
        // applies the image transformation to the array in place. For example, an x of 0.5 with a
        // visible width of 1000 gives 500 before the transform.
        return floatArrayOf(visible.width() * text.getX(), visible.height() * text.getY()).also { showState.obtainImageTransformation().mapPoints(it) }
    }

    @Test
    fun addText() {
        // Accepting an empty text must add no layer.
        openText(); type(""); accept()
        assertTrue(layers.getLayerSettingsList().isEmpty())

        val text = addText("Hello")
        assertEquals(listOf(text), layers.getLayerSettingsList())
        assertEquals("Hello", text.getConfig().getText())
        // A freshly added text layer stays selected, is in edit mode and is already placed.
        assertTrue(text.isInEditMode())
        assertTrue(text.isPlaced())
    }

    @Test
    fun editText() {
        val text = addText("Hello")
        // Reopening the tool while the layer is selected edits that layer in place instead of
        // adding a second one.
        openText(); type("Hello world"); accept()
        assertEquals(listOf(text), layers.getLayerSettingsList())
        assertEquals("Hello world", text.getConfig().getText())

        // Cancel discards the typed text, so the layer keeps the content it was last accepted
        // with.
        openText(); type("Bye"); editor.findViewById<View>(R.id.toolCancel).performClick()
        assertEquals("Hello world", (layers.getLayerSettingsList().single() as TextLayerSettings).getConfig().getText())
    }

    @Test
    fun moveAndScaleByTouch() {
        val text = addText("Hello")
        // The drag starts on the text's centre so the touch hits the layer.
        val (x, y) = screenCenter(text).let { it[0] to it[1] }
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_MOVE, x + 50, y - 50)
        touch(MotionEvent.ACTION_UP, x + 50, y - 50)
        val moved = screenCenter(text)
        // A one-pointer drag must move the centre by the same screen offset, within 1 pixel.
        assertEquals(x + 50, moved[0], 1f)
        assertEquals(y - 50, moved[1], 1f)

        val width = text.getWidth()
        touch(MotionEvent.ACTION_DOWN, x, y + 20)
        // The pointer index 1 is shifted into the action by ACTION_POINTER_INDEX_SHIFT, so this is
        // a second finger going down 80 px to the right of the first.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y + 20, x + 80, y + 20)
        touch(MotionEvent.ACTION_MOVE, x - 40, y + 20, x + 120, y + 20)
        // The fingers spread from 80 px apart to 160 px apart (x-40 to x+120), so the width must
        // double, within 1%.
        assertEquals(width * 2, text.getWidth(), width * 0.01f)
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y + 20, x + 120, y + 20)
        touch(MotionEvent.ACTION_UP, x - 40, y + 20)

        // A tap near the top-left corner, away from the text, clears the selection. Tapping the
        // text's centre then selects the same instance again.
        touch(MotionEvent.ACTION_DOWN, 2f, 2f)
        touch(MotionEvent.ACTION_UP, 2f, 2f)
        assertNull(layers.selectedLayer)
        val center = screenCenter(text)
        touch(MotionEvent.ACTION_DOWN, center[0], center[1])
        touch(MotionEvent.ACTION_UP, center[0], center[1])
        assertSame(text, layers.selectedLayer)
    }

    @Test
    fun fontAndColours() {
        val text = addText("Hello")
        openText()
        val fonts = editor.stateHandler[UiConfigText::class].fontList
        // The font at index 1 of the config's list must match the one clicked at adapter position
        // 1, which assumes the list shows the fonts in config order with no leading item.
        pick(R.id.fontList, 1)
        assertEquals(fonts[1], text.getConfig().getFont())

        // The colour button opens a separate colour tool. Accepting it returns to the text tool,
        // whose panel is where the background button is then looked up.
        menu.currentTool.toolView.findViewById<View>(R.id.textForegroundColor).performClick()
        assertEquals(ColorOptionTextForegroundToolPanel.TOOL_ID, menu.currentToolId)
        pick(R.id.optionList, 2)
        accept()
        menu.currentTool.toolView.findViewById<View>(R.id.textBackgroundColor).performClick()
        assertEquals(ColorOptionTextBackgroundToolPanel.TOOL_ID, menu.currentToolId)
        pick(R.id.optionList, 3)
        accept()

        val config = editor.stateHandler[UiConfigText::class]
        val uiState = editor.stateHandler[UiStateText::class]
        // The chosen colours must be stored on the layer and also kept as the text UI state's last
        // colours.
        assertEquals(config.foregroundColorList[2].color.color, text.stickerConfig.foregroundColor)
        assertEquals(config.backgroundColorList[3].color.color, text.stickerConfig.backgroundColor)
        assertEquals(text.stickerConfig.foregroundColor, uiState.lastForegroundColor)
        assertEquals(text.stickerConfig.backgroundColor, uiState.lastBackgroundColor)
    }

    @Test
    fun layerOrderAndRemoval() {
        val first = addText("One")
        // Deselecting first makes the next addText create a new layer instead of editing the first
        // one.
        layers.setSelected(null)
        val second = addText("Two")
        assertEquals(listOf(first, second), layers.getLayerSettingsList())
        layers.bringToFront(first)
        // After bringToFront, the first layer sits at the end of the list.
        assertEquals(listOf(second, first), layers.getLayerSettingsList())

        val history = editor.stateHandler[HistoryState::class]
        // saveLevel and saveLocalState at level 1 wrap the removal as one history step, which undo
        // and redo at the same level then replay.
        history.saveLevel(1)
        layers.setSelected(first)
        layers.removeLayer(first)
        history.saveLocalState(1)
        assertEquals(listOf(second), layers.getLayerSettingsList())
        // Removing the selected layer also clears the selection.
        assertNull(layers.selectedLayer)
        history.undo(1)
        assertEquals(listOf(second, first), layers.getLayerSettingsList())
        history.redo(1)
        assertEquals(listOf(second), layers.getLayerSettingsList())
    }

    @Test
    fun textDrawing() {
        val text = addText("Hello")
        openText()
        menu.currentTool.toolView.findViewById<View>(R.id.textForegroundColor).performClick()
        pick(R.id.optionList, 2)
        // The first accept closes the colour tool and the second closes the text tool.
        accept(); accept()
        // Named red, but it holds whatever foreground colour sits at position 2 of the list.
        val red = text.stickerConfig.foregroundColor
        val view = preview()
        // The preview is drawn into a bitmap of the view's size. Pixels inside the layer's screen
        // bounds that equal the picked colour are counted, and coordinates outside the bitmap are
        // skipped in case the bounds extend past the view.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val renderer = text.layer as TextLayerRenderer
        val bounds = renderer.obtainSpriteScreenBounds(false)
        var count = 0
        for (px in bounds.left.toInt() until bounds.right.toInt()) for (py in bounds.top.toInt() until bounds.bottom.toInt()) {
            if (px in 0 until bitmap.width && py in 0 until bitmap.height && bitmap.getPixel(px, py) == red) count++
        }
        // More than 20 matching pixels counts as text drawn in that colour, and the message
        // carries the count so a failure shows how far off it was.
        assertTrue("text pixels in the chosen colour: $count", count > 20)
        assertNotEquals(0, bounds.width())
    }
}
