package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import resources.R
import java.io.File

/**
 * The program's start under Robolectric (see README): the launcher on the image given as -Dimage=path (a made-up
 * JPEG without it), followed into the editor; writes a PNG of each screen it reaches to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartScreens {
    private val dir = File("target/screens").apply { mkdirs() }

    private fun shot(activity: Activity, name: String) {
        EditorTesting.idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screens/$name.png")
    }

    @Test
    fun start() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        shot(editor, "1_main_menu")

        val menu = editor.stateHandler[UiStateMenu::class]
        for (tool in editor.stateHandler[UiConfigMainMenu::class].toolList) {
            menu.openTool(tool.getToolId())
            shot(editor, "2_" + tool.getToolId())
            menu.notifyCancelClicked()
        }

        editor.stateHandler[ColorAdjustmentSettings::class].brightness = 0.5f
        menu.notifyCloseClicked()
        shot(editor, "3_close_confirm")
    }

    /** The transform, filter, adjustment, overlay and frame tools, each showing its lists (one entry chosen). */
    @Test
    fun tools() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val menu = editor.stateHandler[UiStateMenu::class]
        for ((tool, list) in listOf("imgly_tool_transform" to R.id.optionList, "imgly_tool_filter" to R.id.filterList,
            "imgly_tool_adjustment" to R.id.optionList, "imgly_tool_overlay" to R.id.optionList, "imgly_tool_frame" to R.id.optionList)) {
            menu.openTool(tool)
            EditorTesting.idle()
            menu.currentTool.toolView.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(1)?.let {
                (it.itemView.findViewById<View>(R.id.content_holder) ?: it.itemView).performClick()
            }
            shot(editor, "4_" + tool)
            menu.notifyCancelClicked()
        }
    }
}
