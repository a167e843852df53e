package resources

/** Strings of the brush layer. */
object BrushStrings {
    const val brushError = R.string.brush_error
}
