package ly.img.android.lannovo.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.TransformToolPanel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import statehandler.StateHandlerHolder
import java.io.File
import java.io.FileOutputStream

/** Until EditorActivity compiles, the editor layout is hosted by a plain activity holding a LANNOVO state handler. */
class EditorLayoutHost : AppCompatActivity(), StateHandlerHolder {
    override lateinit var stateHandler: StateHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_Imgly)
        ContextHolder.setContext(this)
        stateHandler = StateHandler(this, LannovoStateManager(false))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.editor_activity)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolsOpenAndCloseTest {
    @Test
    fun toolsOpenAndClose() {
        val activity = Robolectric.buildActivity(EditorLayoutHost::class.java).setup().get()
        val menu = activity.stateHandler[UiStateMenu::class]
        val tools = activity.findViewById<RecyclerView>(R.id.optionList)
        assertEquals(9, tools.adapter!!.itemCount)
        shot(activity, "main_menu")

        tools.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(TransformToolPanel.TOOL_ID, menu.currentToolId)
        assertEquals("Transform", activity.findViewById<TextView>(R.id.label).text.toString())
        shot(activity, "transform")

        menu.openTool("imgly_tool_unknown")
        assertEquals(TransformToolPanel.TOOL_ID, menu.currentToolId)

        activity.findViewById<android.view.View>(R.id.toolCancel).performClick()
        assertEquals(UiStateMenu.MAIN_TOOL_ID, menu.currentToolId)
    }

    private fun shot(activity: AppCompatActivity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
