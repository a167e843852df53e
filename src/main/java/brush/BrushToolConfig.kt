package brush

/** Resource ids of the brush tool. */
object BrushToolConfig {
    const val title = resources.R.string.brush_title
    const val colorFillTitle = resources.R.string.brush_color_fill_title
}
