package textdesignres

import obvilix.R

/** Layouts of the text-design tools. */
object ObviLixLayouts {
    const val obviLixOptionToolPanel = R.layout.editor_panel_tool_text_design_options
}
