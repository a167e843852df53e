package panels

import ly.img.android.lannovo.ui.panels.AbstractToolPanel
import registry.TypedRegistry

/** The tool panel class opened for a tool id. */
class UiPanel(override val id: String, val panelClass: Class<out AbstractToolPanel>) : TypedRegistry.Entry
