package transform

/** Resource ids of the transform tool. */
object TransformToolConfig {
    const val title = resources.R.string.transform_title
}
