package res

import resources.R

/** Row layouts of the panel list items. */
object LayoutResources {
    const val spacerItem = R.layout.imgly_list_item_spacer
}
