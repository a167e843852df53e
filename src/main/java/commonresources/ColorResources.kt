package commonresources

import resources.R

/** Titles of the option ids 8 and 9. */
object ColorResources {
    const val COLOR_8 = R.string.editor_option_opacity
    const val COLOR_9 = R.string.editor_option_color
}
