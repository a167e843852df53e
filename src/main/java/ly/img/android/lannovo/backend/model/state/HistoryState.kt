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
    open fun onSourceChanged() {
        startState = stateHandler?.createSavedState()
    }

    private val levels = HashMap<Int, Settings.SaveState>()

    /** The steps of each level's local history (the first is the level's save point) and the step shown. */
    private val steps = HashMap<Int, ArrayList<Settings.SaveState>>()
    private val stepIndex = HashMap<Int, Int>()

    /** A save point for a tool's history [level], taken when the tool opens. */
    fun saveLevel(level: Int) {
        stateHandler?.let {
            val saveState = it.createSavedState()
            levels[level] = saveState
            steps[level] = arrayListOf(saveState)
            stepIndex[level] = 0
        }
    }

    /** Brings the settings back to the save point of [level] (a cancelled tool). */
    fun revertLevel(level: Int) {
        steps.remove(level)
        stepIndex.remove(level)
        levels.remove(level)?.let { stateHandler?.revertState(it) }
    }

    /** Records the current values as the next step of [level]'s local history; steps undone before are dropped. */
    fun saveLocalState(level: Int) {
        val handler = stateHandler ?: return
        val list = steps[level] ?: return saveLevel(level)
        val index = stepIndex[level] ?: 0
        while (list.size > index + 1) list.removeAt(list.size - 1)
        list.add(handler.createSavedState())
        stepIndex[level] = index + 1
    }

    /** Goes one step back in [level]'s local history; false if there is none. */
    fun undo(level: Int): Boolean {
        val list = steps[level] ?: return false
        val index = stepIndex[level] ?: return false
        if (index <= 0) return false
        stepIndex[level] = index - 1
        stateHandler?.revertState(list[index - 1])
        return true
    }

    /** Goes one step forward again after [undo]; false if there is none. */
    fun redo(level: Int): Boolean {
        val list = steps[level] ?: return false
        val index = stepIndex[level] ?: return false
        if (index + 1 >= list.size) return false
        stepIndex[level] = index + 1
        stateHandler?.revertState(list[index + 1])
        return true
    }
}
