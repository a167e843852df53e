/*
 * Holds the string resource ids for the brush tool's title, its colour fill title, and its delete,
 * to-front, hardness and size option labels.
 */
package brush

/** Resource ids of the brush tool. */
object BrushToolConfig {
    const val title = resources.R.string.brush_title
    const val colorFillTitle = resources.R.string.brush_color_fill_title
    const val DELETE_TITLE = resources.R.string.brush_delete
    const val BRING_TO_FRONT_TITLE = resources.R.string.brush_to_front
    const val HARDNESS_TITLE = resources.R.string.brush_hardness
    const val SIZE_TITLE = resources.R.string.brush_size
}
