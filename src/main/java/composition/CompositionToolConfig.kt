package composition

/** Resource ids of the composition tool. */
object CompositionToolConfig {
    const val title = resources.R.string.vesdk_video_composition_title_name
}
