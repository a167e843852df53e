package core

import resources.R

/** Messages of the editor core. */
object CoreStrings {
    const val pickerNotFound = R.string.editor_picker_not_found
    const val notAnImage = R.string.editor_not_an_image
}
