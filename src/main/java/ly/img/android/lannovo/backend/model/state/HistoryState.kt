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

    private val levels = HashMap<Int, Settings.SaveState>()

    /** A save point for a tool's history [level], taken when the tool opens. */
    fun saveLevel(level: Int) {
        stateHandler?.let { levels[level] = it.createSavedState() }
    }

    /** Brings the settings back to the save point of [level] (a cancelled tool). */
    fun revertLevel(level: Int) {
        levels.remove(level)?.let { stateHandler?.revertState(it) }
    }
}
