package toolresources

import resources.R

/** Icons of the tool options 10 to 12. */
object OptionIcons {
    const val ICON_10 = R.drawable.editor_icon_option_contrast
    const val ICON_11 = R.drawable.editor_icon_option_saturation
    const val ICON_12 = R.drawable.editor_icon_option_brightness
}
