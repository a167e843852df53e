package obvilix

/** Resource ids of the obvilix tool. */
object ObviLixToolConfig {
    const val title = resources.R.string.text_design_title
}
