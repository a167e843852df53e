package ly.img.android.lannovo.ui.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/** The sticker tool's state: the category tab last shown. */
class UiStateSticker : ImglyState() {
    var tabPosition: Int = 0
}
