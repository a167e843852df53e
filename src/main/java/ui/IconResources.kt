package ui

import resources.R

/** Icons of the clip trim tool's options (ClipTrimClass). */
object IconResources {
    const val ICON_DELETE = R.drawable.editor_icon_delete
    const val ICON_PLAY_PAUSE = R.drawable.imgly_icon_option_play_pause
}
