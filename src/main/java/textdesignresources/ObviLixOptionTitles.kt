package textdesignresources

import resources.R

/** Titles of the text design options, by option id. */
object ObviLixOptionTitles {
    const val TITLE_0 = R.string.editor_option_invert
    const val TITLE_1 = R.string.editor_option_to_front
    const val TITLE_2 = R.string.editor_option_delete
    const val TITLE_5 = R.string.editor_option_add
}
