package textdesignresources

import resources.R

/** Row layouts of the text-design lists. */
object ObviLixLayouts {
    const val SMALL_COLOR = R.layout.editor_list_item_color_small
}
