package ly.img.android.lannovo.ui.model.state

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.panels.AbstractToolPanel
import ly.img.android.lannovo.ui.panels.ToolPanels

/**
 * The stack of open tools: the main tool at the bottom, the tool in use on top. Opening and leaving
 * a tool runs the panel's life cycle in the [Host] that shows the panels, and sends
 * "UiStateMenu.ENTER_TOOL" / "UiStateMenu.LEAVE_TOOL" / "UiStateMenu.TOOL_STACK_CHANGED".
 */
class UiStateMenu : ImglyState() {

    /** The view the panels are shown in. */
    interface Host {
        fun showPanel(panel: AbstractToolPanel)
        fun onStackChanged()
        fun setMenuVisible(visible: Boolean)
    }

    class ToolData(val id: String, val panel: AbstractToolPanel)

    private val stack = ArrayList<ToolData>()
    private var singleToolId: String? = null

    var host: Host? = null

    val mainToolId: String
        get() = singleToolId ?: MAIN_TOOL_ID

    val currentPanelData: ToolData
        get() = stack.last()

    val currentPanel: ToolData
        get() = currentPanelData

    val currentTool: AbstractToolPanel
        get() = currentPanelData.panel

    val currentToolId: String?
        get() = stack.lastOrNull()?.id

    val hasTabBar = false

    var selectedToolId: String?
        get() = currentToolId
        set(value) {
            value?.let { openTool(it) }
        }

    fun setSingleToolId(id: String?) {
        singleToolId = id
    }

    /** Opens the main tool (the menu, or the only tool in single-tool mode) if nothing is open. */
    fun openMainTool() {
        // The menu configuration sets the single tool id when it is attached.
        getStateModel(UiConfigMainMenu::class.java)
        if (stack.isEmpty()) openTool(mainToolId)
    }

    /** Opens the panel registered for [id]; an unknown id or the tool already open changes nothing. */
    fun openTool(id: String) {
        val uiPanel = UiState.findPanel(id) ?: return
        if (currentToolId == id) return
        val panel = uiPanel.panelClass.getConstructor(StateHandler::class.java).newInstance(stateHandler!!)
        stack.add(ToolData(id, panel))
        getStateModel(UiState::class.java).setMenuState(this)
        host?.showPanel(panel)
        dispatchEvent("UiStateMenu.ENTER_TOOL")
        dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED")
    }

    /** Tells that the open tool refused to be left. */
    fun notifyDetachPrevented() = dispatchEvent("UiStateMenu.DETACH_PREVENTED")

    /** Closes the menu of the tool on top (see [closeTool]). */
    fun closeMenu() = closeTool()

    /** Leaves the tool on top, unless it prevents it. Leaving the main tool ends the editor. */
    fun closeTool() {
        val data = stack.lastOrNull() ?: return
        if (!data.panel.detach(false)) return
        stack.removeAt(stack.size - 1)
        if (stack.isEmpty()) {
            dispatchEvent("UiStateMenu.CLOSE_CLICKED")
            return
        }
        getStateModel(UiState::class.java).setMenuState(this)
        host?.onStackChanged()
        dispatchEvent("UiStateMenu.LEAVE_TOOL")
        dispatchEvent("UiStateMenu.TOOL_STACK_CHANGED")
    }

    /** In the main menu, accept saves the result; in a tool it keeps the tool's changes and leaves it. */
    fun notifyAcceptClicked() {
        if (currentToolId == MAIN_TOOL_ID) {
            dispatchEvent("UiStateMenu.ACCEPT_CLICKED")
        } else {
            closeTool()
        }
    }

    /** Reverts the tool's changes through its history level, then leaves it. */
    fun notifyCancelClicked() {
        if (stack.isEmpty()) return
        currentTool.revertChanges()
        closeTool()
    }

    fun notifyCloseClicked() {
        dispatchEvent("UiStateMenu.CLOSE_CLICKED")
    }

    /** Drops a highlighted tool choice; the menu highlights no item apart from the open tool, so nothing is left to drop. */
    fun clearSelection() {}

    /** Lets the open tools refresh what they show (e.g. after the composition changed), their item lists too; from any thread. */
    fun refresh() = ThreadUtils.runOnMainThread {
        fun notifyLists(view: View) {
            if (view is RecyclerView) view.adapter?.notifyDataSetChanged()
            if (view is ViewGroup) for (i in 0 until view.childCount) notifyLists(view.getChildAt(i))
        }
        for (data in stack.toList()) {
            data.panel.refresh()
            data.panel.toolView?.let(::notifyLists)
        }
    }

    fun setMenuVisible(visible: Boolean) {
        host?.setMenuVisible(visible)
    }

    companion object {
        const val MAIN_TOOL_ID = "imgly_tool_mainmenu"

        init {
            ToolPanels.register()
        }
    }
}
