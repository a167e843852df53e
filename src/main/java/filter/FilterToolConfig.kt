package filter

/** Resource ids of the filter tool. */
object FilterToolConfig {
    const val title = resources.R.string.filter_title
}
