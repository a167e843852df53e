/*
 * Gives each text design the drawable id of its preview image, taken from the obvilix R class. The
 * sixteen names here match the design names in ObviLixTitles, so one name finds both a design's
 * preview and its title.
 */
package designresources

import obvilix.R

/** Preview images of the text designs. */
object ObviLixPreviews {
    const val banderole = R.drawable.imgly_text_design_preview_banderole
    const val rotated = R.drawable.imgly_text_design_preview_rotated
    const val lightBanderole = R.drawable.imgly_text_design_preview_light_banderole
    const val equalWidth = R.drawable.imgly_text_design_preview_equal_width
    const val block = R.drawable.imgly_text_design_preview_block
    const val celebrate = R.drawable.imgly_text_design_preview_celebrate
    const val sunshine = R.drawable.imgly_text_design_preview_sunshine
    const val plain = R.drawable.imgly_text_design_preview_plain
    const val condensedBanderole = R.drawable.imgly_text_design_preview_condensed_banderole
    const val simpleCelebrate = R.drawable.imgly_text_design_preview_simple_celebrate
    const val fatEqualWidth = R.drawable.imgly_text_design_preview_fat_equal_width
    const val watercolor = R.drawable.imgly_text_design_preview_watercolor
    const val wild = R.drawable.imgly_text_design_preview_wild
    const val classic = R.drawable.imgly_text_design_preview_classic
    const val modern = R.drawable.imgly_text_design_preview_modern
    /**
     * A new design needs a preview here and a title under the same name in ObviLixTitles.
     */
    const val outline = R.drawable.imgly_text_design_preview_outline
}
