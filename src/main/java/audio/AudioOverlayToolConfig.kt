package audio

/** Resource ids of the audio tool. */
object AudioOverlayToolConfig {
    const val title = resources.R.string.audio_title
}
