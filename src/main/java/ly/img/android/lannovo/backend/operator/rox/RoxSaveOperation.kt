package ly.img.android.lannovo.backend.operator.rox

import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.lannovo.backend.operator.rox.saver.PngSaver
import ly.img.android.lannovo.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.lannovo.backend.operator.rox.saver.VideoSaver
import output.ImageFormat
import rendering.RenderResult
import rendering.OperationRequest

/**
 * Last operation of the export chain: each render does one chunk of the saver for the export format, and the
 * export state is told when the output is written. While the editor is paused ([stop]) the export waits.
 */
class RoxSaveOperation : RoxOperation() {
    override val estimatedMemoryConsumptionFactor: Float = 1f

    override fun setup() {}

    override fun doOperation(request: OperationRequest, result: RenderResult) {
        awaitStarted()
        val saveState = stateHandler[EditorSaveState::class]
        val saver = saveState.saver ?: createSaver(saveState.resolveFormat()).also {
            saveState.saver = it
            running = true
        }
        val preview = saver.doAChunkOfWork()
        if (saver.isFinished) {
            saveState.saver = null
            running = false
            saveState.onExportDone()
        } else {
            result.setIncomplete()
        }
        preview?.let { result.setResult(it) }
    }

    private fun createSaver(format: ImageFormat): AbstractRoxSaver = when (format) {
        ImageFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
        ImageFormat.IMAGE_PNG -> PngSaver(this)
        ImageFormat.VIDEO_MP4, ImageFormat.VIDEO_WEBM -> VideoSaver(this)
        else -> throw UnsupportedOperationException("No saver for $format")
    }

    companion object {
        private val pauseLock = Object()
        private var stopped = false

        @Volatile
        private var running = false

        private fun awaitStarted() = synchronized(pauseLock) {
            while (stopped) pauseLock.wait()
        }

        /** Holds exports back until [startAndGetState]. */
        @JvmStatic
        fun stop() = synchronized(pauseLock) {
            stopped = true
        }

        /** Lets held-back exports go on; true if an export is running. */
        @JvmStatic
        fun startAndGetState(): Boolean = synchronized(pauseLock) {
            stopped = false
            pauseLock.notifyAll()
            running
        }
    }
}
