package toolresources

import resources.R

/** Row layouts of the tool lists. */
object ToolLayouts {
    /** A sticker or sticker category: its image above its name. */
    const val STICKER = R.layout.editor_list_item_sticker

    /** A sticker category. */
    const val OPTION_LIST = R.layout.editor_list_item_sticker
}
