package resources

/** String ids used as option titles. */
object ColorResources {
    const val bgRemoval = R.string.option_bg_removal
    const val videoOption = R.string.option_video
    const val colorPicker = R.string.color_picker_title
}
