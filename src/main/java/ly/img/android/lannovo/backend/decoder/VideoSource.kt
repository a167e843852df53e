package ly.img.android.lannovo.backend.decoder

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Size
import appcontext.ContextHolder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ly.img.android.lannovo.backend.decoder.video.VideoThumbnailGenerator
import ly.img.android.lannovo.utils.BitmapConstants

/**
 * A video file; its format info is read from the file's metadata.
 */
open class VideoSource(val sourceAsUri: Uri) {
    private companion object {
        const val THUMBNAIL_SIZE = 128
        const val THUMBNAIL_TIMEOUT_S = 5L
    }

    class FormatInfo(val durationInNano: Long, val size: Size)

    /** Where the video comes from: a file or content Uri, or nothing (an empty composition's placeholder). */
    enum class SOURCE_TYPE { URI, EMPTY }

    val sourceType: SOURCE_TYPE
        get() = if (sourceAsUri == Uri.EMPTY) SOURCE_TYPE.EMPTY else SOURCE_TYPE.URI

    /**
     * An image of the video's first frame (made once by [VideoThumbnailGenerator] and kept in the cache folder); it shows
     * nothing if the frame can't be had.
     */
    fun getThumbnailImageSource(): ImageSource {
        val file = File(ContextHolder.getContext().cacheDir, "video_thumbnail_${sourceAsUri.toString().hashCode()}.png")
        if (!file.exists()) {
            val generator = VideoThumbnailGenerator.acquire()
            val done = CountDownLatch(1)
            var frame: Bitmap? = null
            generator.requestThumbnail(this, 0L, THUMBNAIL_SIZE) { frame = it.result; done.countDown() }
            done.await(THUMBNAIL_TIMEOUT_S, TimeUnit.SECONDS)
            generator.release()
            frame?.takeIf { it !== BitmapConstants.NOTHING_BITMAP }?.let { bitmap -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        return ImageSource.create(Uri.fromFile(file))
    }

    override fun equals(other: Any?) = other is VideoSource && other.sourceAsUri == sourceAsUri

    override fun hashCode() = sourceAsUri.hashCode()

    /** The format info (duration and frame size), null if the file's metadata gives no duration. */
    fun fetchFormatInfo(): FormatInfo? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(ContextHolder.getContext(), sourceAsUri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()?.let {
                val side = { key: Int -> retriever.extractMetadata(key)?.toIntOrNull() ?: 0 }
                FormatInfo(it * 1_000_000L, Size(side(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), side(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)))
            }
        } catch (e: RuntimeException) {
            null
        } finally {
            retriever.release()
        }
    }
}
