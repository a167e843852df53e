package ly.img.android.lannovo.ui.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem

/** What the audio gallery shows: the chosen category and the track tapped in it. */
class UiStateAudio : ImglyState() {
    var selectedCategoryIndex: Int = 0

    var selectedItem: IdentifiedOptionItem? = null
}
