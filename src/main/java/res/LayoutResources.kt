package res

import resources.R

/** Row layouts of the panel list items. */
object LayoutResources {
    const val spacerItem = R.layout.editor_list_item_spacer
    const val activatableItem = R.layout.editor_list_item_selectable
}
