package res

import resources.R

/** Row layouts of the panel list items. */
object LayoutResources {
    const val spacerItem = R.layout.editor_list_item_spacer
    const val iconItem = R.layout.editor_list_item_icon
    const val thumbnailItem = R.layout.editor_list_item_thumbnail
    const val LAYOUT_COLOR = R.layout.editor_list_item_color
    const val activatableItem = R.layout.editor_list_item_tool
    const val fontItem = R.layout.editor_list_item_font
}
