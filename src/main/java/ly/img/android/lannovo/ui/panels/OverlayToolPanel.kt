package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.model.state.UiState

/** The tool panel opened for "imgly_tool_overlay"; it shows the tool's title until the tool gets its controls. */
open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_tool_basic

    override fun onAttached(context: Context, view: View) {
        view.findViewById<TextView>(R.id.label).text = stateHandler[UiState::class].getTitle()?.text
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_overlay"
    }
}
