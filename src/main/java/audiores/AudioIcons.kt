package audiores

import audio.R

/** Icons of the audio gallery's items. */
object AudioIcons {
    @JvmField val defaultGroupIcon = R.drawable.audio_group_default
}
