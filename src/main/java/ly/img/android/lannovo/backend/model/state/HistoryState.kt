package ly.img.android.lannovo.backend.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import ly.img.android.lannovo.backend.model.state.manager.Settings

/**
 * The undo history of the session.
 */
open class HistoryState : ImglyState() {

    /** The save point the history starts from; taken again whenever a new source is set. */
    var startState: Settings.SaveState? = null
        private set

    /** A new source was set ("LoadSettings.SOURCE"): the history starts from the current values. */
    open fun R() {
        startState = stateHandler?.createSavedState()
    }
}
