package stickertool

import resources.R

/** Titles of the sticker tool's options and of the personal sticker category. */
object StickerTitles {
    const val addTitle = R.string.editor_option_add
    const val deleteTitle = R.string.editor_option_delete
    const val flipTitle = R.string.editor_option_flip_h
    const val toFrontTitle = R.string.editor_option_to_front
    const val replaceTitle = R.string.editor_option_replace
    const val removeBackgroundTitle = R.string.option_bg_removal
    const val personalCategoryTitle = R.string.sticker_category_personal
}
