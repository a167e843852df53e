/*
 * Maps tool option ids to title string resources, one constant per id, named TITLE_ and the id; an
 * id with no constant here has no title in this object.
 */
package toolresources

import resources.R

/** Titles of the tool options, by option id. */
object OptionTitles {
    const val TITLE_0 = R.string.editor_option_add
    const val TITLE_1 = R.string.editor_option_color
    const val TITLE_3 = R.string.editor_option_flip_h
    const val TITLE_4 = R.string.editor_option_flip_v
    const val TITLE_5 = R.string.editor_option_straighten
    const val TITLE_6 = R.string.editor_option_to_front
    const val TITLE_7 = R.string.editor_option_delete
    /**
     * Ids 10 to 12 title the same options that OptionIcons gives icons for.
     */
    const val TITLE_10 = R.string.editor_option_contrast
    const val TITLE_11 = R.string.editor_option_saturation
    const val TITLE_12 = R.string.editor_option_brightness
    const val TITLE_13 = R.string.editor_option_opacity
    const val TITLE_14 = R.string.editor_option_replace
    const val TITLE_16 = R.string.editor_option_duration
}
