package textdesignresources

import resources.R

/** Icons of the text design options: the invert toggle in its two states. */
object ObviLixResources {
    const val ICON_ACTIVE = R.drawable.editor_icon_option_invert_active
    const val ICON_INACTIVE = R.drawable.editor_icon_option_invert
}
