package overlay

/** Resource ids of the overlay tool. */
object OverlayToolConfig {
    const val title = resources.R.string.overlay_title
}
