package textdesignresources

import resources.R

/** Icons of the text design options. */
object ObviLixResources {
    const val ICON_INACTIVE = R.drawable.editor_icon_option_invert
}
