/*
 * Keeps every attached panel view in one container and shows only the view of the tool on top of
 * the menu state's stack. The accept and cancel row is hidden while that tool is the main tool.
 * Attaching to a window makes this the menu state's host and opens the main tool. The menu state
 * is looked up lazily, on the first click or attach.
 */
package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.AbstractToolPanel
import resources.R

/**
 * Hosts the tool panels of [UiStateMenu]: the panel on top of the tool stack is shown, with accept
 * and cancel below it while it is not the main tool. Opens the main tool once attached.
 */
open class ToolContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), UiStateMenu.Host {

    private val panelContainer: ViewGroup
    private val toolActions: View
    private val menuState by lazy { StateHandler.fromContext(context)[UiStateMenu::class] }

    init {
        orientation = VERTICAL
        inflate(context, R.layout.editor_tool_container, this)
        panelContainer = findViewById(R.id.panelContainer)
        toolActions = findViewById(R.id.toolActions)
        findViewById<View>(R.id.toolAccept).setOnClickListener { menuState.notifyAcceptClicked() }
        findViewById<View>(R.id.toolCancel).setOnClickListener {
            // A tool that can't be cancelled treats cancel as accept, so the cancel button still
            // reports a choice.
            if (menuState.currentTool.isCancelable) menuState.notifyCancelClicked() else menuState.notifyAcceptClicked()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        menuState.host = this
        menuState.openMainTool()
    }

    override fun showPanel(panel: AbstractToolPanel) {
        panel.attach(context, panelContainer)
        onStackChanged()
    }

    override fun onStackChanged() {
        val top = menuState.currentTool
        for (i in 0 until panelContainer.childCount) {
            val child = panelContainer.getChildAt(i)
            // Views are compared by identity with the top tool's view; panels attached earlier
            // stay in the container, just hidden.
            child.visibility = if (child === top.toolView) View.VISIBLE else View.GONE
        }
        toolActions.visibility = if (menuState.currentToolId == menuState.mainToolId) View.GONE else View.VISIBLE
    }

    override fun setMenuVisible(visible: Boolean) {
        visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
