package brush

/** Icon of the brush size option. */
object BrushSizeIcons {
    const val ICON = resources.R.drawable.editor_icon_brush_size
}
