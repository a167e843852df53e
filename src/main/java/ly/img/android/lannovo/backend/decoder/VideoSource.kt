package ly.img.android.lannovo.backend.decoder

import android.media.MediaMetadataRetriever
import android.net.Uri
import appcontext.ContextHolder

/**
 * A video file; its format info is read from the file's metadata.
 */
open class VideoSource(val sourceAsUri: Uri) {

    class FormatInfo(val durationInNano: Long)

    /** Where the video comes from: a file or content Uri, or nothing (an empty composition's placeholder). */
    enum class SOURCE_TYPE { URI, EMPTY }

    val sourceType: SOURCE_TYPE
        get() = if (sourceAsUri == Uri.EMPTY) SOURCE_TYPE.EMPTY else SOURCE_TYPE.URI

    override fun equals(other: Any?) = other is VideoSource && other.sourceAsUri == sourceAsUri

    override fun hashCode() = sourceAsUri.hashCode()

    /** The format info, null if the file's metadata gives no duration. */
    fun fetchFormatInfo(): FormatInfo? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(ContextHolder.getContext(), sourceAsUri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let { FormatInfo(it * 1_000_000L) }
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }
}
