package commonresources

import resources.R

/** Row layouts of the option items. */
object LayoutResources {
    const val LAYOUT_SELECTABLE = R.layout.editor_list_item_selectable
    const val LAYOUT_ICON_OPTION = R.layout.editor_list_item_option
}
