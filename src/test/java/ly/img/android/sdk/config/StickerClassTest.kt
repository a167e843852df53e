/*
 * Drives a Robolectric editor to check what StickerClass.applyOn produces on screen: the sticker
 * tool's category list, a file sticker placed from a custom category, and the option lists of the
 * selected sticker. A second test checks that applyOn rejects a category without an identifier,
 * with no editor involved. The first test moves through the editor only by clicking list
 * positions. Every index it clicks therefore depends on the order of the main menu's tools, of the
 * configured categories and of the configured actions.
 */
package ly.img.android.sdk.config

import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.lannovo.LannovoStateManager
import java.io.File
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.StickerOptionToolPanel
import ly.img.android.lannovo.ui.panels.StickerToolTest.Companion.click
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpaceFillItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import resources.R
import stickerconfig.ImageStickerConfig

/** StickerClass.applyOn sets the sticker tool's categories and the options of a placed sticker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp")
class StickerClassTest {
    /**
     * Reads the items from the adapter, not from the visible child views, so items scrolled off
     * screen are still returned. The RecyclerView is looked up inside the current tool's view, so
     * the result depends on which tool the previous click opened. The cast fails if that list's
     * adapter is not an ItemListAdapter.
     */
    private fun items(editor: PhotoEditorActivity, id: Int) =
        (editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(id).adapter as ItemListAdapter)
            .let { adapter -> (0 until adapter.itemCount).map { adapter.getItemAt(it) } }

    @Test
    fun stickerClassAppliesCategoriesAndOptionsOntoUiConfigSticker() {
        // A real 20×10 PNG on disk, so the custom sticker's file URI points at an image that can
        // be decoded.
        val image = File.createTempFile("mine", ".png")
        image.outputStream().use { Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val editor = EditorTesting.startEditor { settingsList ->
            StickerClass().apply {
                // The first category reuses an existing identifier and only sets a name. The
                // second is new, has no name and carries one item, which is why the category
                // assertion below expects ("mine", null).
                categories = arrayOf(
                    StickerCategoryClass().apply { identifier = "imgly_sticker_category_shapes"; name = "Forms" },
                    StickerCategoryClass().apply {
                        identifier = "mine"
                        items = arrayOf(ExistingStickerCategoryItem().apply {
                            // The SOLID tint mode is expected to come back as the layer's
                            // SOLID_STICKER option mode after the sticker is placed.
                            identifier = "my_sticker"; stickerURI = URI(Uri.fromFile(image)); tintMode = TintMode.SOLID
                        })
                    })
                // The actions are listed in this order on the sticker's option list, so index 0
                // there is the opacity action clicked further down.
                actions = arrayOf(StickerAction.OPACITY, StickerAction.REPLACE)
                canvasActions = arrayOf(StickerCanvasAction.UNDO, StickerCanvasAction.DELETE)
            }.applyOn(settingsList)
        }
        val tools = editor.stateHandler[UiConfigMainMenu::class].toolList.map { it.getToolId() }
        // Opens the sticker selection tool at its position in the main menu's tool list.
        click(editor, R.id.optionList, tools.indexOf(StickerOptionToolPanel.SELECTION_TOOL_ID))
        val categories = items(editor, R.id.optionList).map { it as IdentifiedOptionItem }
        assertEquals(listOf("imgly_sticker_category_shapes" to "Forms", "mine" to null), categories.map { it.identifier to it.name })

        // Position 1 is the second configured category, and item 0 of its grid is the file
        // sticker. Choosing it adds an ImageStickerLayerSettings layer, which the next line reads
        // as the selected layer.
        click(editor, R.id.optionList, 1)
        click(editor, R.id.sticker_grid_list, 0)
        val sticker = editor.stateHandler[LayerListSettings::class].selectedLayer as ImageStickerLayerSettings
        assertEquals(Uri.fromFile(image), sticker.stickerConfig!!.uri)
        assertEquals(ImageStickerConfig.OptionMode.SOLID_STICKER, sticker.stickerConfig!!.optionMode)
        assertEquals(StickerOptionToolPanel.TOOL_ID, editor.stateHandler[UiStateMenu::class].currentToolId)
        assertEquals(listOf(13, 14), items(editor, R.id.optionList).map { (it as AbstractOptionItem).id })
        // SpaceFillItem entries are dropped so that only the configured canvas actions are
        // compared.
        assertEquals(listOf(7, 9), items(editor, R.id.sticker_quick_option_list).filter { it !is SpaceFillItem }.map { (it as AbstractOptionItem).id })

        click(editor, R.id.optionList, 0) // opacity: its slider, dragged to the middle
        val slider = editor.findViewById<View>(R.id.slider_adjustment)
        assertEquals(View.VISIBLE, slider.visibility)
        // A single ACTION_UP at half the slider's width stands for a drag that ends there; the
        // test expects the middle to give an opacity of about 0.5.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.width / 2f, 10f, 0))
        assertEquals(0.5f, sticker.opacity, 0.01f)
    }

    @Test
    fun aCategoryNeedsAnIdentifier() {
        val error = assertThrows(RuntimeException::class.java) {
            // Runs on a bare LannovoStateManager, so the identifier check needs no editor or UI.
            StickerClass().apply { categories = arrayOf(StickerCategoryClass().apply { name = "Nameless" }) }.applyOn(LannovoStateManager(false))
        }
        assertEquals("Sticker category must have an identifier", error.message)
    }
}
