package ly.img.android.lannovo.backend.model.state

import ly.img.android.lannovo.backend.model.state.manager.ImglyState

/**
 * Progress of the running export.
 */
open class ProgressState : ImglyState() {

    /** Told of the export's progress. */
    fun interface ProgressListener {
        /** [progress] runs from 0 to 1. */
        fun onExportProgress(progress: Float)
    }

    private var listener: ProgressListener? = null

    @Volatile
    var isExportRunning = false
        private set

    /** Done part of the export, 0..1. */
    @Volatile
    var exportProgress = 0f
        private set

    fun setProgressListener(listener: ProgressListener?) {
        this.listener = listener
    }

    fun notifyExportStart() {
        isExportRunning = true
        exportProgress = 0f
        dispatchEvent("ProgressState.EXPORT_START")
    }

    /** [value] of the range [from]..[to] is done. */
    fun setExportProgress(from: Int, to: Int, value: Int) {
        exportProgress = if (to > from) ((value - from).toFloat() / (to - from)).coerceIn(0f, 1f) else 1f
        listener?.onExportProgress(exportProgress)
        dispatchEvent("ProgressState.EXPORT_PROGRESS")
    }

    fun notifyExportFinish() {
        isExportRunning = false
        listener = null
        dispatchEvent("ProgressState.EXPORT_FINISH")
    }
}
