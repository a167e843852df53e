package ly.img.android.lannovo.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import giphy.api.Giphy
import giphyserver.GiphyServer
import java.time.Duration
import ly.img.android.lannovo.ui.panels.StickerOptionToolPanel
import org.robolectric.Shadows.shadowOf
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.TextToolPanel
import android.widget.EditText
import resources.R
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

    /** Places a sticker: the sticker tool, the options tool of the placed sticker, the Giphy picker on the replacement server. */
    @Test
    fun stickers() {
        val server = GiphyServer()
        System.setProperty(Giphy.BASE_URL_PROPERTY, server.url)
        System.setProperty(LauncherActivity.GIPHY_API_KEY_PROPERTY, "local-replacement-server")
        try {
            val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(640, 480)
            val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
            val menu = editor.stateHandler[UiStateMenu::class]
            fun click(id: Int, position: Int) {
                menu.currentTool.toolView.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
                EditorTesting.idle()
            }
            menu.openTool(StickerOptionToolPanel.SELECTION_TOOL_ID)
            shot(editor, "4_sticker_tool")
            click(resources.R.id.sticker_grid_list, 0)
            shot(editor, "5_sticker_options")
            menu.notifyAcceptClicked() // back to the sticker tool
            click(resources.R.id.optionList, 2) // the Giphy category
            val end = System.currentTimeMillis() + 10000
            while (System.currentTimeMillis() < end && server.requests.none { it.contains("trending") }) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(25) }
            shot(editor, "6_giphy_picker")
        } finally {
            server.close()
            System.clearProperty(Giphy.BASE_URL_PROPERTY)
            System.clearProperty(LauncherActivity.GIPHY_API_KEY_PROPERTY)
        }
    }

    /** Adds a text through the text tool and shows the editor with the text layer selected (its frame and handles drawn). */
    @Test
    fun text() {
        val image = System.getProperty("image")?.takeIf { it.isNotEmpty() }?.let(::File) ?: EditorTesting.jpeg(360, 480)
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher(image))
        val menu = editor.stateHandler[UiStateMenu::class]
        menu.openTool(TextToolPanel.TOOL_ID)
        EditorTesting.idle()
        menu.currentTool.toolView.findViewById<EditText>(R.id.textInput).setText("Hello world")
        shot(editor, "4_text_tool")
        menu.notifyAcceptClicked()
        shot(editor, "5_text_selected")
    }
}
