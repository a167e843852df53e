package ly.img.android.lannovo.ui.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/** The video library tool's state: the category last chosen (-1: none yet). */
open class UiStateVideoLibrary : ImglyState() {
    var selectedCategoryIndex = -1
}
