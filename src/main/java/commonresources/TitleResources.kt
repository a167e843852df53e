package commonresources

import resources.R

/** Titles of the opacity and colour options, shared by the tool and icon option items. */
object TitleResources {
    const val TITLE_OPACITY = R.string.editor_option_opacity
    const val TITLE_COLOR = R.string.editor_option_color
}
