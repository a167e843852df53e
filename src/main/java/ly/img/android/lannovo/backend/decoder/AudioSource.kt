package ly.img.android.lannovo.backend.decoder

import android.media.MediaMetadataRetriever
import android.net.Uri
import appcontext.ContextHolder

/**
 * An audio file, or the audio track of a video; its format info is read from the file's metadata.
 */
open class AudioSource(val uri: Uri) {

    class FormatInfo(val durationInNanoseconds: Long)

    /** The format info, null if the file's metadata gives no duration. */
    fun fetchFormatInfo(): FormatInfo? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(ContextHolder.getContext(), uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { FormatInfo(it * 1_000_000L) }
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }

    companion object {
        /** The audio track of [videoSource]. */
        @JvmStatic
        fun create(videoSource: VideoSource) = AudioSource(videoSource.sourceAsUri)
    }
}
