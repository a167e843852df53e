package support

import android.app.Activity
import android.util.Log
import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * Prepares the output the export writes to (SaveSettings' output mode: temporary file, gallery entry or the
 * user's uri) before the editor starts the export. With a [resultIdentifier] the editor sends the result as a
 * broadcast of that action, receivable by holders of [resultReceiver]; it does so itself.
 */
@Suppress("UNUSED_PARAMETER")
fun prepareExport(activity: Activity, stateHandler: StateHandler, resultIdentifier: String?, resultReceiver: String?) {
    stateHandler[EditorSaveState::class].prepareOutput(activity, { Log.e("Editor", "No output for the export") }) {}
}
