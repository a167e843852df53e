package ly.img.android.lannovo.ui.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/** The text-design tool's memory: the id of the design last picked. */
class UiStateObviLix : ImglyState() {
    var obviLixId: String? = null
}
