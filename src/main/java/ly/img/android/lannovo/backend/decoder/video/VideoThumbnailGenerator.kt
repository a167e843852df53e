/*
 * Delivers video frames as bitmaps to callbacks without blocking the caller. requestThumbnail
 * queues a FrameRequest into a per-source TreeMap keyed by time and posts a message to a dedicated
 * HandlerThread. There processRequests drains the queue, using one cached GlVideoCapture that
 * seeks the decoder and reads scaled pixels on the GL thread. Requests for the same source and
 * time share a pair chain, so one decode serves every callback. Callers get the shared instance
 * from acquire and hand it back with release, and may cancel a request by closing what
 * requestThumbnail returns.
 */
package ly.img.android.lannovo.backend.decoder.video

import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import buffers.BufferUtils
import java.io.Closeable
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.CacheReference
import ly.img.android.lannovo.utils.LazyReference
import ly.img.android.lannovo.utils.ThreadUtils
import releasable.AutoReleasable
import app.gif.CopyTexture
import app.gif.VideoTexture

/**
 * Only one instance is built, lazily, by singletonReference; acquire retains it and release gives
 * it back.
 */
internal class VideoThumbnailGenerator private constructor() : AutoReleasable {

    /**
     * Wraps a decoding VideoTexture and a CopyTexture that scales it; every method checks
     * isNotReleased under releaseLock, so once onRelease has run, they do nothing or return null.
     */
    private inner class GlVideoCapture internal constructor(): GlObject() {
        var isNotReleased = true
        var releaseLock = ReentrantLock(true)

        /**
         * processRequests picks the queued request at or after this decoder position, so frames
         * are mostly read forward instead of seeking back.
         */
        val presentationTimeInNano: Long
            get() = videoTexture.presentationTimeInNano


        private var currentVideoSource: VideoSource? = null

        var videoTexture = VideoTexture().also { it.setFilter(GLES20.GL_LINEAR) }
        var copyTexture = CopyTexture().also { it.setFilter(GLES20.GL_LINEAR) }
        var bufferCache = CacheReference<BufferUtils>()

        /**
         * Runs on the frame processor thread: points the decoder at source, seeks, then reads
         * pixels. If currentVideoSource no longer matches source after reading, the whole step is
         * repeated, and an exception in that repeat yields null.
         */
        fun getThumbnail(source: VideoSource, timeInNanoseconds: Long, width: Int, height: Int): Bitmap? {
            ensureSource(source)
            waitForNextFrame(timeInNanoseconds)

            val bitmap = getBitmap(width, height)
            return if (source != currentVideoSource) try {
                getThumbnail(source, timeInNanoseconds, width, height)
            }catch (e: Exception) {
                null
            } else
                bitmap
        }

        fun ensureSource(source: VideoSource) {
            releaseLock.withLock {
                if (isNotReleased)
                    videoTexture.run {
                        currentVideoSource = source
                        decoderSource = source
                    }
            }
        }

        fun waitForNextFrame(timeInNanoseconds: Long) {
            releaseLock.withLock {
                if (isNotReleased)
                    videoTexture.seekToNextFrame(timeInNanoseconds)
            }
        }

        /**
         * Blocks the calling thread until the GL thread has copied and read the frame; returns
         * null after release.
         */
        fun getBitmap(width: Int, height: Int): Bitmap? = ThreadUtils.glThread().runSync {
            releaseLock.withLock {
                if (isNotReleased) {
                    val sourceWidth = videoTexture.textureWidth
                    val sourceHeight = videoTexture.textureHeight

                    // Worked example: source 1920x1080, request 512x512 gives ratios 3.75 and
                    // about 2.11; the smaller ratio side is fitted, so height becomes 512 and
                    // width 1920*512/1080, rounded to 910, covering the requested box.
                    val outSize = intArrayOf(sourceWidth, sourceHeight)
                    // Downscale only. A source that is not larger than width x height on both
                    // sides keeps its own size.
                    if (outSize[0] > width && outSize[1] > height) {
                        // Clamping to 1 keeps a zero or negative requested size from dividing by
                        // zero.
                        val widthF = max(width.toFloat(), 1f)
                        val heightF = max(height.toFloat(), 1f)

                        val widthRatio: Float = sourceWidth / widthF
                        val heightRatio: Float = sourceHeight / heightF

                        if (widthRatio <= heightRatio) {
                            val oldWidth = outSize[0]
                            outSize[0] = width
                            outSize[1] = ((outSize[1] * width).toDouble() / oldWidth).roundToInt()
                        } else {
                            val oldHeight = outSize[1]
                            outSize[1] = height
                            outSize[0] = ((outSize[0] * height).toDouble() / oldHeight).roundToInt()
                        }
                    }

                    copyTexture.copyFrom(videoTexture, outSize[0], outSize[1])
                    // Pixels go into a buffer held in bufferCache, so later reads can reuse it.
                    return@runSync copyTexture.readPixels(bufferCache).toBitmap()
                }
            }
            return@runSync null
        }

        /**
         * Takes releaseLock first, so a capture step in progress finishes before textures are
         * freed; clearing captureReference makes getCaptureInstance build a fresh capture next
         * time.
         */
        override fun onRelease() {
            releaseLock.withLock {
                isNotReleased = false

                captureCacheLock.withLock {
                    captureReference.clear()
                }
                videoTexture.releaseGlContext()
                copyTexture.releaseGlContext()
            }
        }
    }

    /**
     * One queued frame request. Requests for the same source and time are linked through
     * pairRequest, and closing one only sets its own flag.
     */
    class FrameRequest(
        val videoSource: VideoSource,
        val timeInNanoseconds: Long,
        private val ownWidth: Int,
        private val ownHeight: Int,
        internal var callback: ((FrameRequest) -> Unit)?,
        internal var pairRequest: FrameRequest? = null,
        var payload: Long = 0L
    ) : Closeable {

        var canceled: Boolean = false
            get() {
                // The chain counts as canceled only when this request and every later one in it
                // are canceled: own flag true but pair's false gives false.
                return pairRequest?.canceled?.and(field) ?: return field
            }

        var result: Bitmap = BitmapConstants.NOTHING_BITMAP
            set(bitmap) {
                field = bitmap
                // Setting the result walks the whole pair chain, so each linked request sees the
                // same bitmap.
                pairRequest?.let { it.result = bitmap }
            }

        val height: Int
            get() {
                // While the chain is live, the largest height asked by any member is decoded; once
                // canceled, the pair's value is used.
                return pairRequest?.let { if (canceled) it.height else max(it.height, ownHeight) }
                        ?: ownHeight
            }

        val width: Int
            get() {
                return pairRequest?.let { if (canceled) it.width else max(it.width, ownWidth) }
                        ?: ownWidth
            }

        override fun close() {
            canceled = true
        }

        /**
         * Identity is source plus time only, matching the TreeMap key; size, callback and payload
         * are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as FrameRequest

            if (videoSource != other.videoSource) return false
            return timeInNanoseconds == other.timeInNanoseconds
        }

        override fun hashCode(): Int {
            var result = videoSource.hashCode()
            result = 31 * result + timeInNanoseconds.hashCode()
            return result
        }

        /**
         * Callbacks fire from the end of the chain back to this one; each live callback runs once
         * and is then cleared.
         */
        internal fun triggerCallback() {
            pairRequest?.triggerCallback()
            if (!canceled) {
                callback!!(this)
                callback = null
            }
        }
    }

    private val captureCacheLock = ReentrantLock()
    /**
     * Holds the single GlVideoCapture; its destroy action frees the capture when the cache drops
     * it.
     */
    private var captureReference =
        CacheReference<GlVideoCapture> { it.freeUp(false) }

    private val requestLock = ReentrantLock(true)
    /**
     * One map per video source, in the order sources were first queued; a source's map is found
     * through its first entry.
     */
    private var requestsPerSource = LinkedList<TreeMap<Long, FrameRequest>>()

    // Works through the queued requests, source by source, until nothing is left or no capture is available
    private val processRequests: (Message) -> Boolean = {
        processRequests@ while (true) {
            val mapIterator = requestLock.withLock { requestsPerSource.firstOrNull() }
            if (mapIterator != null) {
                while (true) {
                    val capture = getCaptureInstance() ?: break
                    val entry = requestLock.withLock {
                        // Falls back to the earliest time when nothing lies at or after the
                        // decoder position, wrapping around to the start.
                        mapIterator.ceilingEntry(capture.presentationTimeInNano)
                                ?: mapIterator.firstEntry()
                    } ?: continue@processRequests
                    val frameRequest = entry.value

                    // Send the bitmap back
                    val result =
                        if (frameRequest.canceled) BitmapConstants.NOTHING_BITMAP else
                            capture.getThumbnail(
                                frameRequest.videoSource,
                                frameRequest.timeInNanoseconds,
                                frameRequest.width,
                                frameRequest.height
                            ) ?: BitmapConstants.NOTHING_BITMAP


                    requestLock.withLock {
                        frameRequest.result = result
                        // Remove from queue
                        mapIterator.remove(frameRequest.timeInNanoseconds)
                        if (mapIterator.isEmpty())
                            // An emptied map is dropped, so the next lookup misses and control
                            // moves to the next source.
                            requestsPerSource.remove(mapIterator)
                    }

                    // Callbacks run after requestLock is released.
                    if (!frameRequest.canceled)
                        frameRequest.triggerCallback()
                }
            }
            break
        }
        false
    }

    private var frameProcessorThread: HandlerThread
    private var frameProcessorHandler: Handler? = null

    init {
        frameProcessorThread = HandlerThread("video decoder")
        frameProcessorThread.start()
        // processRequests is the Handler's callback, so all decoding for queued requests starts on
        // this thread.
        frameProcessorHandler = Handler(frameProcessorThread.looper, processRequests)
    }

    /**
     * Height defaults to width, which defaults to 512; the returned Closeable cancels the request.
     */
    @JvmOverloads
    fun requestThumbnail(
        videoSource: VideoSource,
        timeInNanoseconds: Long,
        width: Int = 512, height: Int = width,
        payload: Long = 0,
        callback: ((FrameRequest) -> Unit)): Closeable {

        val frameRequest = FrameRequest(videoSource, timeInNanoseconds, width, height, callback, payload = payload)
        requestThumbnail(frameRequest)
        return frameRequest
    }

    /**
     * A duplicate source and time does not replace the queued request. With a different callback,
     * the new request is linked directly after the queued one; with the same callback, the queued
     * one is made live again.
     */
    fun requestThumbnail(request: FrameRequest) {
        requestLock.withLock {
            val requestMap = requestsPerSource.find {
                it.firstEntry()?.value?.videoSource == request.videoSource
            } ?: TreeMap<Long, FrameRequest>().also {
                requestsPerSource.add(it)
            }

            val oldRequest =
                requestMap.putIfAbsent(request.timeInNanoseconds, request)

            // A request for the same source and time keeps the queued one in the queue. If the
            // callbacks differ, the new request joins the queued one's pair chain so all get the
            // result; otherwise the old one's cancel flag is reset.
            if (oldRequest != null)
                if (oldRequest.callback != request.callback) {
                    request.pairRequest = oldRequest.pairRequest
                    oldRequest.pairRequest = request
                } else
                    oldRequest.canceled = false
        }

        triggerProcessing()
    }

    // Reuses the cached capture or creates a new one on the GL thread
    private fun getCaptureInstance(): GlVideoCapture? {
        return captureCacheLock.withLock {
            val captureInstance = captureReference.usage.let {
                it.isUsed = true
                it.reference
            }.run {
                cachedValue as? GlVideoCapture ?: run {
                    (cachedValue as? GlVideoCapture)?.let { destroyCallback?.invoke(it) }
                    ThreadUtils.glThread().runSync {
                        GlVideoCapture()
                    }?.also { cachedValue = it }
                }
            }

            return@withLock captureInstance
        }
    }

    private fun triggerProcessing() {
        frameProcessorHandler?.let { handler ->
            if (!handler.hasMessages(0))
                handler.sendEmptyMessage(0)
        }
    }

    protected fun finalize() {
        internalRelease()
    }

    /**
     * Called as the destroy action of singletonReference and from finalize; quitSafely still
     * handles messages that are already due.
     */
    internal fun internalRelease() {
        captureReference.clear()
        frameProcessorThread.quitSafely()
    }

    override fun release() {
        singletonReference.release()
    }

    companion object {
        private val singletonReference =
            LazyReference(destroy = VideoThumbnailGenerator::internalRelease) { VideoThumbnailGenerator() }

        fun acquire(): VideoThumbnailGenerator {
            // Retaining before reading value keeps the instance counted as in use from the moment
            // it is handed out.
            singletonReference.retain()
            return singletonReference.value
        }
    }
}
