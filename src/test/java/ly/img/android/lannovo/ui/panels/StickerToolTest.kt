/*
 * Tests the sticker tool end to end on a wide screen, so the rows the tests click are laid out.
 * Each test starts from openStickerTool, which opens the sticker selection from the main menu.
 * Steps then go through click, which presses a laid-out row of the current tool's list and idles.
 * The tests cover adding and replacing stickers and the colour and quick options, including delete
 * and undo. They also cover importing a personal sticker through a picked file, and moving and
 * pinching a sticker on the preview with multi-pointer touch events.
 */
package ly.img.android.lannovo.ui.panels

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import ly.img.android.lannovo.ui.model.state.UiConfigSticker
import ly.img.android.lannovo.ui.panels.item.OptionListItem
import org.robolectric.Shadows.shadowOf
import ly.img.android.lannovo.backend.layer.StickerLayer
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
/** A wide screen, so every item of the option lists is laid out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
class StickerToolTest {
    /**
     * Shared by all tests: click needs the row's view holder to exist, and !! turns a row that is
     * not laid out into a NullPointerException.
     */
    companion object {
        /** Clicks the item at [position] of the list [id] in the open tool. */
        fun click(editor: PhotoEditorActivity, id: Int, position: Int) {
            val list = editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(id)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            EditorTesting.idle()
        }

        /** The editor with the sticker tool opened from the main menu. */
        fun openStickerTool(): PhotoEditorActivity {
            val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
            // The sticker entry's row is found by its position in the configured main-menu tool
            // list.
            val tools = editor.stateHandler[UiConfigMainMenu::class].toolList.map { it.getToolId() }
            click(editor, R.id.optionList, tools.indexOf(StickerOptionToolPanel.SELECTION_TOOL_ID))
            return editor
        }

        /**
         * Polls for up to 5 seconds and idles the main looper every 10 ms. It returns silently on
         * timeout, so the caller's next assertion is what fails.
         */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!condition() && System.currentTimeMillis() < end) { Thread.sleep(10); EditorTesting.idle() }
        }
    }

    @Test
    fun addSticker() {
        val editor = openStickerTool()
        val menu = editor.stateHandler[UiStateMenu::class]
        val layers = editor.stateHandler[LayerListSettings::class]
        // Opening from the main menu lands on the selection grid, not on the options of a sticker.
        assertEquals(StickerOptionToolPanel.SELECTION_TOOL_ID, menu.currentToolId)
        click(editor, R.id.optionList, 1) // the shapes category
        click(editor, R.id.sticker_grid_list, 1) // its second sticker
        val sticker = layers.selectedLayer as ImageStickerLayerSettings
        assertEquals(listOf(sticker), layers.getLayerSettingsList())
        assertEquals("imgly_sticker_heart", sticker.stickerConfig!!.id)
        assertEquals(StickerOptionToolPanel.TOOL_ID, menu.currentToolId)

        click(editor, R.id.optionList, 0) // replace (duration, the first option, is for videos only)
        assertEquals(StickerOptionToolPanel.SELECTION_TOOL_ID, menu.currentToolId)
        click(editor, R.id.sticker_grid_list, 2)
        // The replacement sticker arrives only after further looper work, so the test polls until
        // the id has changed before asserting the new one.
        waitFor { sticker.stickerConfig!!.id != "imgly_sticker_heart" }
        assertEquals("imgly_sticker_box", sticker.stickerConfig!!.id)
        // Replace keeps the same layer object in the list instead of adding a second layer.
        assertEquals(listOf(sticker), layers.getLayerSettingsList())
    }

    @Test
    fun stickerOptionsAndColours() {
        val editor = openStickerTool()
        val layers = editor.stateHandler[LayerListSettings::class]
        val menu = editor.stateHandler[UiStateMenu::class]
        click(editor, R.id.optionList, 1)
        click(editor, R.id.sticker_grid_list, 0)
        val first = layers.selectedLayer as ImageStickerLayerSettings
        // Quick option 0 goes back to the grid, and the next pick appends a second layer after the
        // first.
        click(editor, R.id.sticker_quick_option_list, 0) // add another
        click(editor, R.id.sticker_grid_list, 1)
        val second = layers.selectedLayer as ImageStickerLayerSettings
        assertEquals(listOf(first, second), layers.getLayerSettingsList())

        click(editor, R.id.optionList, 4) // ink
        assertEquals(StickerOptionToolPanel.INK_TOOL_ID, menu.currentToolId)
        // Ink colours the selected sticker, which is second, through colorizeColor.
        click(editor, R.id.optionList, 10) // red
        assertEquals(0xFFE75050.toInt(), second.colorizeColor)
        menu.notifyAcceptClicked()
        layers.setSelected(first)
        click(editor, R.id.optionList, 3) // tint
        assertEquals(StickerOptionToolPanel.TINT_TOOL_ID, menu.currentToolId)
        click(editor, R.id.optionList, 4) // black
        assertEquals(0xFF000000.toInt(), first.solidColor)
        assertEquals(0, second.solidColor)
        menu.notifyAcceptClicked()
        layers.setSelected(first)

        click(editor, R.id.sticker_quick_option_list, 3) // flip
        assertEquals(true, first.isHorizontalMirrored)
        // Moving first to the front puts it last in the layer list, so the list's end is the
        // front.
        click(editor, R.id.sticker_quick_option_list, 4) // to front
        assertEquals(listOf(second, first), layers.getLayerSettingsList())
        // Delete removes the selected layer, first.
        click(editor, R.id.sticker_quick_option_list, 1) // delete
        assertEquals(listOf(second), layers.getLayerSettingsList())
        // Undo is checked by sticker ids: second (the heart, grid row 1) is back before first (the
        // sun, grid row 0). That is the order from before the delete.
        click(editor, R.id.sticker_quick_option_list, 6) // undo
        assertEquals(listOf("imgly_sticker_heart", "imgly_sticker_sun"),
            layers.getLayerSettingsList().map { (it as ImageStickerLayerSettings).stickerConfig!!.id })
    }

    @Test
    fun personalSticker() {
        val editor = openStickerTool()
        // A 20 × 10 PNG is written to a temp file to serve as the picked image.
        val image = File.createTempFile("personal", ".png")
        image.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Robolectric's MimeTypeMap starts without this mapping, so the test adds the png
        // extension here.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        click(editor, R.id.optionList, 0) // add personal sticker
        // The personal row starts a pick activity for a result. The test takes that intent and
        // answers it with the file's uri.
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        EditorTesting.idle()
        val personal = editor.stateHandler[UiConfigSticker::class].findStickerListById("imgly_sticker_category_personal") as OptionListItem
        // The personal category gains one child whose identifier is the picked file's uri string,
        // and the new layer uses that uri.
        assertEquals(listOf(Uri.fromFile(image).toString()), personal.children.map { it.identifier })
        val sticker = editor.stateHandler[LayerListSettings::class].selectedLayer as ImageStickerLayerSettings
        assertEquals(Uri.fromFile(image), sticker.stickerConfig!!.uri)
    }

    /** A touch of [points] (view pixels) on [view]. */
    private fun touch(view: View, action: Int, vararg points: Float) {
        // Points are x, y pairs, so an odd trailing value is ignored. Down and event times are
        // both 0.
        val count = points.size / 2
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = points[it * 2]; y = points[it * 2 + 1]; pressure = 1f; size = 1f } }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        EditorTesting.idle()
    }

    @Test
    fun moveAndScaleByTouch() {
        val editor = openStickerTool()
        click(editor, R.id.optionList, 1)
        click(editor, R.id.sticker_grid_list, 0)
        val sticker = editor.stateHandler[LayerListSettings::class].selectedLayer as ImageStickerLayerSettings
        val layer = sticker.layer as StickerLayer
        // The sticker's centre is in image coordinates. Mapping it through the show state's image
        // transformation gives view pixels, so the touches land on the sticker.
        val centre = floatArrayOf(layer.stickerRect().centerX(), layer.stickerRect().centerY())
        editor.stateHandler[EditorShowState::class].obtainImageTransformation().mapPoints(centre)
        val (x, y) = centre[0] to centre[1]
        val preview = editor.findViewById<View>(R.id.editorImageView)

        touch(preview, MotionEvent.ACTION_DOWN, x, y)
        touch(preview, MotionEvent.ACTION_MOVE, x + 60, y)
        touch(preview, MotionEvent.ACTION_UP, x + 60, y)
        // A 60 px drag to the right moves the sticker right of centre, while its vertical position
        // stays at 0.5.
        assertTrue(sticker.normalizedX > 0.55)
        assertEquals(0.5, sticker.normalizedY, 0.01)

        // The fingers go from 40 px apart (x + 40, x + 80) to 80 px apart (x + 20, x + 100). That
        // is a 2x spread, so the sticker size is expected to double within 0.05.
        val size = sticker.clampedStickerSize
        touch(preview, MotionEvent.ACTION_DOWN, x + 40, y)
        touch(preview, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 40, y, x + 80, y)
        touch(preview, MotionEvent.ACTION_MOVE, x + 20, y, x + 100, y)
        assertEquals(size * 2, sticker.clampedStickerSize, 0.05)
    }
}
