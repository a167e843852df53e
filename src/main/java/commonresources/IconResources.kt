/*
 * Gathers the drawable resource ids of the option icons, the add-personal-sticker icon and two
 * colour thumbnails. Being const, the values are inlined into callers when those callers compile.
 */
package commonresources

import resources.R

/** Icons of the tool and icon option items, by option id. */
object IconResources {
    const val ICON_1 = R.drawable.editor_icon_option_color
    const val ICON_3 = R.drawable.editor_icon_option_flip_h
    const val ICON_4 = R.drawable.editor_icon_option_flip_v
    const val ICON_5 = R.drawable.editor_icon_option_straighten
    const val ICON_ADD = R.drawable.editor_icon_option_add
    const val ICON_6 = R.drawable.editor_icon_option_to_front
    const val ICON_7 = R.drawable.editor_icon_option_delete
    const val ICON_13 = R.drawable.editor_icon_option_opacity
    const val ICON_14 = R.drawable.editor_icon_option_replace
    const val ICON_16 = R.drawable.editor_icon_option_duration
    const val ADD_PERSONAL_STICKER = R.drawable.imgly_icon_add_personal_sticker
    /**
     * THUMBNAIL_PRIMARY names the same drawable as ICON_1, so changing that resource changes both
     * uses.
     */
    const val THUMBNAIL_PRIMARY = R.drawable.editor_icon_option_color
    const val THUMBNAIL_SECONDARY = R.drawable.editor_icon_option_color_alt
}
