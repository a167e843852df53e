package ui

import resources.R

/** Title strings of the clip trim tool's options (ClipTrimClass). */
object ColorResources {
    const val TITLE_DELETE = R.string.composition_delete
}
