package ly.img.android.lannovo.backend.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/**
 * What the editor shows. The calls below are run by app.callbacks.ShowStateCalls.
 */
open class EditorShowState : ImglyState() {

    /** The transformation was reverted ("TransformSettings.STATE_REVERTED"). */
    open fun q0() {}

    /** The transformation was rotated or flipped. */
    open fun P0(transformSettings: TransformSettings) {}

    /** The view size or the source info changed. */
    open fun r0(loadState: LoadState) {}
}
