package trim

/** Resource ids of the trim tool. */
object TrimToolConfig {
    const val title = resources.R.string.trim_title
}
