package ui

import resources.R

/** Title strings of the clip trim tool's options (ClipTrimClass). */
object TitleResources {
    const val TITLE_DELETE = R.string.composition_delete
    const val TITLE_PLAY_PAUSE = R.string.composition_play_pause
}
