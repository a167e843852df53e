package resources

/** Drawable ids of the main-menu tools and quick options. */
object IconResources {
    const val toolTransform = R.drawable.imgly_icon_tool_transform
    const val toolFilter = R.drawable.imgly_icon_tool_filter
    const val toolAdjustment = R.drawable.imgly_icon_tool_adjust
    const val toolFocus = R.drawable.imgly_icon_tool_focus
    const val toolSticker = R.drawable.imgly_icon_tool_sticker
    const val toolText = R.drawable.imgly_icon_tool_text
    const val toolObviLix = R.drawable.imgly_icon_tool_text_design
    const val toolOverlay = R.drawable.imgly_icon_tool_overlay
    const val toolFrame = R.drawable.imgly_icon_tool_frame
    const val toolBrush = R.drawable.imgly_icon_tool_brush
    const val toolTrim = R.drawable.imgly_icon_tool_trim
    const val toolComposition = R.drawable.imgly_icon_tool_composition
    const val toolAudio = R.drawable.imgly_icon_tool_audio
    const val bgRemoval = R.drawable.imgly_icon_option_bg_removal
    const val muteUnmute = R.drawable.imgly_icon_option_mute
    const val playPauseOption = R.drawable.imgly_icon_option_play_pause
    const val optionSave = R.drawable.imgly_icon_save
    const val optionClose = R.drawable.imgly_icon_close
    const val colorFillBase = R.drawable.imgly_icon_color_fill_base
    const val colorFillOverlay = R.drawable.imgly_icon_color_fill_overlay
    const val undoIcon = R.drawable.imgly_icon_undo
    const val redoIcon = R.drawable.imgly_icon_redo
}
