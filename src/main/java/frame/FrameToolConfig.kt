package frame

/** Resource ids of the frame tool. */
object FrameToolConfig {
    const val title = resources.R.string.frame_title
}
