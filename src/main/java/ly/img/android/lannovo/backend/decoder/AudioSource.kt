package ly.img.android.lannovo.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import java.nio.ByteOrder

/**
 * An audio file, or the audio track of a video; its format is read from its first audio track (the device's
 * extractor), its duration from the track or else from the file's metadata.
 */
open class AudioSource(uri: Uri) {

    /** The file read; a local copy after [cacheUriIfNeeded] for a remote one. */
    @Volatile
    var uri: Uri = uri
        private set

    /** Copies a remote (http/https) file into the app's cache, so the device's extractor reads it locally. */
    fun cacheUriIfNeeded(stateHandler: StateHandler) {
        if (uri.scheme != "http" && uri.scheme != "https") return
        val file = java.io.File(ContextHolder.getContext().cacheDir, "audio_" + uri.toString().hashCode().toUInt())
        if (!file.exists()) java.net.URL(uri.toString()).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        uri = Uri.fromFile(file)
    }

    /**
     * The format of the audio track [trackIndex]: [native] as the extractor or codec gives it; [durationInNanoseconds]
     * is -1 when unknown.
     */
    class FormatInfo(
        val durationInNanoseconds: Long,
        val sampleRate: Int,
        val channelCount: Int,
        val mimeType: String,
        val trackIndex: Int,
        val native: MediaFormat
    ) {
        /** Bytes of a buffer of 16-bit samples: the track's maximum input size, else a second of 1024 frames. */
        val bufferSize: Int
            get() = if (native.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) native.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            else 1024 * 2 * channelCount
    }

    /** What the file's metadata tells of it. */
    class Metadata(val title: String?, val artist: String?)

    @Volatile
    private var formatInfo: FormatInfo? = null

    /** An extractor on this source with its first audio track selected; null if it has none or can't be read. */
    fun createMediaExtractor(): MediaExtractor? {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(ContextHolder.getContext(), uri, null)
            for (i in 0 until extractor.trackCount) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                    extractor.selectTrack(i)
                    return extractor
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        extractor.release()
        return null
    }

    /** The format info of the first audio track, null if there is none. */
    fun fetchFormatInfo(): FormatInfo? {
        formatInfo?.let { return it }
        val extractor = createMediaExtractor() ?: return null
        return try {
            val trackIndex = extractor.sampleTrackIndex.takeIf { it >= 0 } ?: (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
            val info = parseFormatInfo(extractor.getTrackFormat(trackIndex), trackIndex)
            val duration = info.durationInNanoseconds.takeIf { it >= 0 } ?: fetchMetadataDuration() ?: -1L
            FormatInfo(duration, info.sampleRate, info.channelCount, info.mimeType, trackIndex, info.native)
                .also { formatInfo = it }
        } finally {
            extractor.release()
        }
    }

    /** True if the device's extractor finds an audio track in it. */
    fun isValidMediaFile(): Boolean = fetchFormatInfo() != null

    fun fetchMetadata(): Metadata = withRetriever {
        Metadata(
            it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
            it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
        )
    } ?: Metadata(null, null)

    private fun fetchMetadataDuration(): Long? = withRetriever {
        it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.times(1_000_000L)
    }

    private fun <T> withRetriever(block: (MediaMetadataRetriever) -> T?): T? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(ContextHolder.getContext(), uri)
            block(retriever)
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }

    companion object {
        /** Decoded samples are 16-bit in this byte order. */
        @JvmField
        val PCM_BYTE_ORDER: ByteOrder = ByteOrder.LITTLE_ENDIAN

        /** The audio track of [videoSource]. */
        @JvmStatic
        fun create(videoSource: VideoSource) = AudioSource(videoSource.sourceAsUri)

        /** The format info of [format], the format of track [trackIndex]. */
        @JvmStatic
        fun parseFormatInfo(format: MediaFormat, trackIndex: Int): FormatInfo {
            fun int(key: String) = if (format.containsKey(key)) format.getInteger(key) else -1
            return FormatInfo(
                if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) * 1000 else -1L,
                int(MediaFormat.KEY_SAMPLE_RATE),
                int(MediaFormat.KEY_CHANNEL_COUNT),
                format.getString(MediaFormat.KEY_MIME) ?: "audio/raw",
                trackIndex,
                format
            )
        }
    }
}
