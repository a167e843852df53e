package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.FocusSettings
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.ObviLixToolPanel
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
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

    /** Brush and focus: a stroke drawn across the preview with the colour list shown, then a radial focus picked and moved. */
    @Test
    fun brushAndFocus() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val menu = editor.stateHandler[UiStateMenu::class]
        val size = editor.stateHandler[LoadState::class].imageSize
        val points = floatArrayOf(0.2f * size.width, 0.3f * size.height, 0.5f * size.width, 0.6f * size.height, 0.8f * size.width, 0.4f * size.height)
        editor.stateHandler[EditorShowState::class].obtainImageTransformation().mapPoints(points)
        val preview = editor.findViewById<View>(resources.R.id.editorImageView)
        menu.openTool("imgly_tool_brush")
        EditorTesting.idle()
        for (i in 0 until 3) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 2) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points[i * 2], points[i * 2 + 1], 0))
        }
        menu.currentTool.toolView.findViewById<View>(resources.R.id.colorList).visibility = View.VISIBLE
        shot(editor, "4_brush_stroke")
        menu.notifyAcceptClicked()
        menu.openTool("imgly_tool_focus")
        val focusTypes = menu.currentTool.toolView.findViewById<RecyclerView>(resources.R.id.optionList).adapter as ItemListAdapter
        focusTypes.performClick(focusTypes.items[1])
        val center = floatArrayOf(0.5f * size.width, 0.5f * size.height).also { editor.stateHandler[EditorShowState::class].obtainImageTransformation().mapPoints(it) }
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, center[0], center[1], 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, center[0] + 40, center[1], 0))
        println("focus: " + editor.stateHandler[FocusSettings::class].focusType)
        shot(editor, "4_focus_radial") // while the area is dragged, its handles show
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, center[0] + 40, center[1], 0))
    }

    /** Text design: the text-design tool opened from the main menu, a text typed and accepted; its options tool shows. */
    @Test
    fun textDesign() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val tools = editor.findViewById<RecyclerView>(resources.R.id.optionList).adapter as ItemListAdapter
        tools.performClick(tools.items.first { (it as? ToolPanelItem)?.getToolId() == ObviLixToolPanel.TOOL_ID })
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.currentTool.toolView.findViewById<EditText>(resources.R.id.textInput).setText("Summer sale")
        editor.findViewById<View>(resources.R.id.toolAccept).performClick()
        EditorTesting.idle()
        shot(editor, "5_" + menu.currentToolId)
    }
}
