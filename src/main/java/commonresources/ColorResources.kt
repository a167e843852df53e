package commonresources

import resources.R

/** Option titles shared by the option items. */
object ColorResources {
    const val COLOR_8 = R.string.editor_option_redo
    const val COLOR_9 = R.string.editor_option_undo
}
