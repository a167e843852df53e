package audiores

import audio.R

/** Row layouts of the audio gallery's items. */
object AudioLayouts {
    @JvmField val defaultGroupItem = R.layout.imgly_list_item_audio_category
    @JvmField val iconGroupItem = R.layout.imgly_list_item_audio_category_icon
    @JvmField val trackItem = R.layout.imgly_list_item_audio_track
}
