package res

import resources.R

/** Drawables and titles of the focus tool. */
object FocusResources {
    const val CENTER_HANDLE = R.drawable.editor_focus_center_handle
    const val EDGE_HANDLE = R.drawable.editor_focus_edge_handle

    /** Titles and icons of the focus types, in the order of FocusSettings.FocusType. */
    @JvmField
    val TITLES = intArrayOf(R.string.focus_none, R.string.focus_radial, R.string.focus_mirrored, R.string.focus_linear, R.string.focus_gaussian)

    @JvmField
    val ICONS = intArrayOf(
        R.drawable.editor_icon_focus_none, R.drawable.editor_icon_focus_radial, R.drawable.editor_icon_focus_mirrored,
        R.drawable.editor_icon_focus_linear, R.drawable.editor_icon_focus_gaussian
    )
}
