/*
 * Compile-time resource ids of the sticker tool: views within its panel and the panel's layout.
 */
package stickerres

import resources.R

/** Views of the sticker tool panel. */
object StickerIds {
    const val stickerGrid = R.id.sticker_grid_list
    const val expandView = R.id.sticker_expand_view
    const val fragmentContainer = R.id.sticker_fragment_container
}

object StickerLayouts {
    const val stickerToolPanel = R.layout.editor_panel_tool_sticker
}
