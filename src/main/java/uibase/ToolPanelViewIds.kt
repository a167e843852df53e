package uibase

import resources.R

/** Ids of the title and info text views of a tool panel's layout. */
object ToolPanelViewIds {
    @JvmField
    val titleViewId = R.id.toolTitle

    @JvmField
    val infoViewId = R.id.toolInfo
}
