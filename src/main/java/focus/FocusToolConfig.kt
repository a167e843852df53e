package focus

/** Resource ids of the focus tool. */
object FocusToolConfig {
    const val title = resources.R.string.focus_title
}
