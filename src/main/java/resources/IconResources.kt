/*
 * Drawable ids for main-menu tools, quick options and sticker options, as compile-time constants.
 * The last section only adds second names for ids listed above, so each alias changes together
 * with its target. Similar-looking names in separate sections can point at different drawables.
 */
package resources

/** Drawable ids of the main-menu tools and quick options. */
object IconResources {
    const val toolTransform = R.drawable.imgly_icon_tool_transform
    const val toolFilter = R.drawable.imgly_icon_tool_filter
    const val toolAdjustment = R.drawable.imgly_icon_tool_adjust
    const val toolFocus = R.drawable.imgly_icon_tool_focus
    const val toolSticker = R.drawable.imgly_icon_tool_sticker
    const val toolText = R.drawable.imgly_icon_tool_text
    /**
     * The ObviLix tool uses the text design icon.
     */
    const val toolObviLix = R.drawable.imgly_icon_tool_text_design
    const val toolOverlay = R.drawable.imgly_icon_tool_overlay
    const val toolFrame = R.drawable.imgly_icon_tool_frame
    const val toolBrush = R.drawable.imgly_icon_tool_brush
    const val toolTrim = R.drawable.imgly_icon_tool_trim
    const val toolComposition = R.drawable.imgly_icon_tool_composition
    const val toolAudio = R.drawable.imgly_icon_tool_audio
    /**
     * The same id is also removeBackgroundIcon in the sticker section.
     */
    const val bgRemoval = R.drawable.imgly_icon_option_bg_removal
    const val muteUnmute = R.drawable.imgly_icon_option_mute
    const val playPauseOption = R.drawable.imgly_icon_option_play_pause
    const val optionSave = R.drawable.imgly_icon_save
    const val optionClose = R.drawable.imgly_icon_close
    const val colorFillBase = R.drawable.imgly_icon_color_fill_base
    const val colorFillOverlay = R.drawable.imgly_icon_color_fill_overlay
    /**
     * deleteIcon and iconDelete are different drawables, and so are toFrontIcon and iconToFront;
     * they are not aliases.
     */
    const val deleteIcon = R.drawable.editor_icon_delete
    const val toFrontIcon = R.drawable.editor_icon_to_front
    const val undoIcon = R.drawable.editor_icon_undo
    const val redoIcon = R.drawable.editor_icon_redo
    const val ICON_HARDNESS = R.drawable.editor_icon_brush_hardness
    // stickers: the sticker options
    const val iconAdd = R.drawable.editor_icon_option_add
    const val iconDelete = R.drawable.editor_icon_option_delete
    const val iconHorizontalFlip = R.drawable.editor_icon_option_flip_h
    const val iconToFront = R.drawable.editor_icon_option_to_front
    const val iconReplace = R.drawable.editor_icon_option_replace
    const val iconColor = R.drawable.editor_icon_option_color
    const val iconOpacity = R.drawable.editor_icon_option_opacity
    // stickers: the spellings of the sticker config
    const val addIcon = iconAdd
    const val flipIcon = iconHorizontalFlip
    const val removeBackgroundIcon = bgRemoval
}
