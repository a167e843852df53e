package ly.img.android.lannovo.backend.decoder

import android.media.MediaCodec
import android.media.MediaFormat
import java.nio.ByteBuffer

/** A decoder handing out the data of one media track. */
interface MediaDecoder {
    /** Decodes the next buffer into [onFrameReached]; false at the end of the stream. */
    fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean

    /** Reads the next encoded sample into [buffer]. */
    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo)

    fun createSampleBuffer(): ByteBuffer

    fun streamingFormat(): MediaFormat

    fun release()
}
