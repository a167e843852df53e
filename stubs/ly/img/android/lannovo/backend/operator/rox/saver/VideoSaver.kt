// Stand-in for the video encoder (the device's MediaCodec/MediaMuxer, which can't encode here): the export's video
// step copies the source video, unchanged, to the output uri in one chunk, so the export finishes.
package ly.img.android.lannovo.backend.operator.rox.saver

import ly.img.android.lannovo.backend.model.state.EditorSaveState
import ly.img.android.lannovo.backend.model.state.LoadSettings
import ly.img.android.lannovo.backend.operator.rox.RoxSaveOperation
import appcontext.ContextHolder
import streams.ContentStreams

class VideoSaver(saveOperation: RoxSaveOperation) : AbstractRoxSaver(saveOperation) {
    override fun startExport() {}
    override fun startChunkBench() {}
    override fun interruptChunkBench() {}
    override fun finishingExport() {}

    override fun processChunk(step: Int): ChunkResult {
        val source = stateHandler[LoadSettings::class].sourceUri ?: return ChunkResult.DONE
        val output = stateHandler[EditorSaveState::class].outputUri ?: return ChunkResult.DONE
        ContextHolder.getContext().contentResolver.openInputStream(source)!!.use { input -> ContentStreams.openOutputStream(output).use { input.copyTo(it) } }
        return ChunkResult.DONE
    }
}
