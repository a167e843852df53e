/*
 * Tests the transform tool and holds ToolTesting, the helpers the filter, frame and overlay tests
 * share. In cropToSquareMaskAndCancel, one 800 × 600 image goes through an accepted square crop
 * and a cancelled mask and aspect change. The test then saves and checks that the exported file is
 * 600 × 600. The other two tests start the editor with a changed configuration: a single toggle
 * aspect row, and forced crop.
 */
package ly.img.android.lannovo.ui.panels

import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.CropMaskSettings
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.CropAspectItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.ToggleAspectItem
import ly.img.android.lannovo.ui.viewholder.CropMaskViewHolder
import ly.img.android.lannovo.ui.viewholder.CropViewHolder
import ly.img.android.sdk.config.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import resources.IconResources
import resources.R
import sdk.EditorResult

/** Helpers of the tool tests: open a tool from the main menu, click a row of the open tool's lists. */
object ToolTesting {
    /**
     * The tool is clicked through the main menu adapter and the looper is idled. The assertion
     * fails at once if another tool is open.
     */
    fun openTool(editor: PhotoEditorActivity, id: String) {
        val menu = editor.findViewById<RecyclerView>(R.id.optionList).adapter as ItemListAdapter
        menu.performClick(editor.stateHandler[UiConfigMainMenu::class].toolList.first { it.getToolId() == id })
        EditorTesting.idle()
        assertEquals(id, editor.stateHandler[UiStateMenu::class].currentToolId)
    }

    /**
     * The row's view holder must be laid out, or !! throws.
     */
    fun row(editor: PhotoEditorActivity, listId: Int, position: Int): RecyclerView.ViewHolder =
        editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(listId)
            .findViewHolderForAdapterPosition(position)!!

    /**
     * Accept and cancel only click the button and do not idle afterwards.
     */
    fun accept(editor: PhotoEditorActivity) = editor.findViewById<View>(R.id.toolAccept).performClick()

    fun cancel(editor: PhotoEditorActivity) = editor.findViewById<View>(R.id.toolCancel).performClick()
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransformToolTest {
    @Test
    fun cropToSquareMaskAndCancel() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(EditorTesting.jpeg(800, 600)))
        val transform = editor.stateHandler[TransformSettings::class]
        val mask = editor.stateHandler[CropMaskSettings::class]
        // The rect from cropRect() is recycled once its four edges are copied out.
        fun crop() = transform.cropRect().let { listOf(it.left, it.top, it.right, it.bottom).also { _ -> it.recycle() } }

        // Aspect row 1 gives a centred 600 × 600 crop: (800 − 600) / 2 = 100, so it spans 100 to
        // 700.
        ToolTesting.openTool(editor, TransformToolPanel.TOOL_ID)
        (ToolTesting.row(editor, R.id.optionList, 1) as CropViewHolder).contentHolder.performClick()
        ToolTesting.accept(editor)
        assertEquals(listOf(100f, 0f, 700f, 600f), crop())

        ToolTesting.openTool(editor, TransformToolPanel.TOOL_ID)
        (ToolTesting.row(editor, R.id.maskList, 1) as CropMaskViewHolder).contentHolder.performClick()
        // Mask row 1 sets a mask radius of 100.
        assertEquals(100, mask.maskRadius)
        (ToolTesting.row(editor, R.id.optionList, 2) as CropViewHolder).contentHolder.performClick()
        // Aspect row 2 gives 800 × 450, a 16 : 9 crop, centred vertically: (600 − 450) / 2 = 75,
        // so it spans 75 to 525.
        assertEquals(listOf(0f, 75f, 800f, 525f), crop())
        ToolTesting.cancel(editor)
        // Cancel restores the accepted square crop and the mask radius of 0.
        assertEquals(listOf(100f, 0f, 700f, 600f), crop())
        assertEquals(0, mask.maskRadius)

        // The save entry is the quick option with id 0. Its index in the quick options list is
        // also its position in the quickOptionList view.
        val save = editor.stateHandler[UiConfigMainMenu::class].quickOptionsList.indexOfFirst { it is OptionItem && it.getId() == 0 }
        editor.findViewById<RecyclerView>(R.id.quickOptionList).findViewHolderForAdapterPosition(save)!!.itemView.performClick()
        // The looper is idled every 5 ms, for up to 20 seconds, until the export finishes the
        // activity.
        val deadline = System.currentTimeMillis() + 20_000
        while (!editor.isFinishing && System.currentTimeMillis() < deadline) {
            EditorTesting.idle()
            Thread.sleep(5)
        }
        val result = EditorResult(shadowOf(editor).resultIntent)
        // Only the bounds are decoded; the file must be a 600 × 600 JPEG, so the export applied
        // the accepted square crop.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        File(result.resultUri!!.path!!).inputStream().use { BitmapFactory.decodeStream(it, null, options) }
        assertEquals(listOf(600, 600, "image/jpeg"), listOf(options.outWidth, options.outHeight, options.outMimeType))
    }

    @Test
    fun toggleAspectRowShowsTheIconOfItsCurrentAspect() {
        // The aspect list is replaced by one toggle row that holds a wide and a tall aspect.
        val editor = EditorTesting.startEditor {
            it.getSettingsModel(UiConfigAspect::class.java).aspectList.apply {
                clear()
                add(ToggleAspectItem(CropAspectItem("imgly_crop_16_9", "Wide", ImageSource.create(IconResources.toolTransform)), CropAspectItem("imgly_crop_9_16", "Tall", ImageSource.create(IconResources.toolFilter))))
            }
        }
        ToolTesting.openTool(editor, TransformToolPanel.TOOL_ID)
        val row = ToolTesting.row(editor, R.id.optionList, 0) as CropViewHolder
        assertEquals("Wide", row.itemView.findViewById<TextView>(R.id.label).text.toString())
        // The row shows the first aspect's label "Wide". Its icon view is visible and its image
        // view is invisible.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.icon, R.id.image).map { row.itemView.findViewById<View>(it).visibility })
    }

    @Test
    fun forcedCropOpensTheTransformTool() {
        val editor = EditorTesting.startEditor {
            Configuration().apply { forceCrop = true }.applyOn(it)
        }
        // With forceCrop set, the editor opens with the transform tool already current.
        assertEquals(TransformToolPanel.TOOL_ID, editor.stateHandler[UiStateMenu::class].currentToolId)
    }
}
