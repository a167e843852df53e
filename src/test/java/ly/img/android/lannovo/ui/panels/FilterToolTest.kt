package ly.img.android.lannovo.ui.panels

import filter.FilterBase
import ly.img.android.lannovo.backend.model.state.FilterSettings
import ly.img.android.lannovo.ui.activity.EditorTesting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterToolTest {
    @Test
    fun chooseFilterNoneFolderAndCancel() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val settings = editor.stateHandler[FilterSettings::class]
        fun click(position: Int) {
            ToolTesting.row(editor, R.id.optionList, position).itemView.performClick()
            EditorTesting.idle()
        }
        ToolTesting.openTool(editor, FilterToolPanel.TOOL_ID)
        click(1)
        assertEquals("imgly_lut_mono", settings.filter.id)
        click(0)
        assertEquals(FilterBase.NONE, settings.filter)
        click(1)
        ToolTesting.accept(editor)

        ToolTesting.openTool(editor, FilterToolPanel.TOOL_ID)
        click(2)
        click(2)
        assertEquals("imgly_duotone_ocean", settings.filter.id)
        ToolTesting.cancel(editor)
        assertEquals("imgly_lut_mono", settings.filter.id)
    }
}
