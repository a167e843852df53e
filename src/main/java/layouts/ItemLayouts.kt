package layouts

import resources.R

/** Row layouts of the widgets' list items. */
object ItemLayouts {
    const val namedItem = R.layout.editor_list_item_named
}
