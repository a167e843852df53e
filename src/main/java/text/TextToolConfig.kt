package text

/** Resource ids of the text tool. */
object TextToolConfig {
    const val title = resources.R.string.text_title
}
