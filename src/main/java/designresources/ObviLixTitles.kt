/*
 * Gives the text design tool its string ids from the obvilix R class: one for the bring-to-front
 * option, then one for each design, under the same names ObviLixPreviews uses.
 */
package designresources

import obvilix.R

/** Titles of the text design tool: its quick option to bring the layer to front, and one per design. */
object ObviLixTitles {
    /**
     * This is the only entry that names no design, so it has no preview of the same name.
     */
    const val toFrontTitle = R.string.text_design_to_front
    /**
     * From here on, each name pairs with the preview of the same name.
     */
    const val banderole = R.string.text_design_banderole
    const val rotated = R.string.text_design_rotated
    const val lightBanderole = R.string.text_design_light_banderole
    const val equalWidth = R.string.text_design_equal_width
    const val block = R.string.text_design_block
    const val celebrate = R.string.text_design_celebrate
    const val sunshine = R.string.text_design_sunshine
    const val plain = R.string.text_design_plain
    const val condensedBanderole = R.string.text_design_condensed_banderole
    const val simpleCelebrate = R.string.text_design_simple_celebrate
    const val fatEqualWidth = R.string.text_design_fat_equal_width
    const val watercolor = R.string.text_design_watercolor
    const val wild = R.string.text_design_wild
    const val classic = R.string.text_design_classic
    const val modern = R.string.text_design_modern
    const val outline = R.string.text_design_outline
}
