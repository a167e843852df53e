package brush

/** Resource ids of the brush tool. */
object BrushToolConfig {
    const val title = resources.R.string.brush_title
}
