package jo

/** String ids of the audio options: the track info and the level labels. */
object AudioOverlayToolConfig {
    const val formatString = R.string.audio_overlay_info_format
    const val formatStringOff = R.string.audio_overlay_level_off
    const val formatStringDuck = R.string.audio_overlay_level_duck
    const val formatStringBoost = R.string.audio_overlay_level_boost
}
