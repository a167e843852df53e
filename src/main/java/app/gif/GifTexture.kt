/*
 * Decodes a GIF from a stream into a GifTexImage2D decoder and uploads the decoder's current frame
 * into a GL_TEXTURE_2D texture. loadStream builds a sorted map from each frame's start offset to
 * its index. setTime wraps a playback time by the total duration, looks up the frame in that map
 * and seeks the decoder to it, and loadTexture then uploads that frame. A fair read-write lock
 * guards the decoder: loadStream swaps it under the write lock, while seeking, uploading and
 * releasing run under the read lock.
 */
package app.gif

import android.opengl.GLES20
import android.util.Log
import app.util.MathUtils
import java.io.InputStream
import java.util.TreeMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import gl.GlUtils
import ly.img.android.lannovo.utils.ThreadUtils
import pl.droidsonroids.gif.GifOptions
import pl.droidsonroids.gif.GifTexImage2D
import pl.droidsonroids.gif.InputSource

/**
 * Loads a Gif into a OpenGL texture.
 */
open class GifTexture : GlTexture(GLES20.GL_TEXTURE_2D), Animatable {
    /**
     * Keys are cumulative frame start offsets. For example, durations 100, 50 and 200 give {0→0,
     * 100→1, 150→2} and a totalDuration of 350.
     */
    protected val frameIndexByTime = TreeMap<Long, Int>()
    protected var gifDecoder: GifTexImage2D? = null
    protected var totalDuration: Long = 0
    override var loopCount: Int = 1
    override var frameSize: Int = 1
    private val lock = ReentrantReadWriteLock(true)

    fun loadStream(stream: InputStream) {
        lock.write {
            val oldDecoder = this.gifDecoder
            val source = InputSource.InputStreamSource(stream)
            val opts = GifOptions().apply {
                setInIsOpaque(false)
                setInSampleSize(1)
            }
            val newDecoder = GifTexImage2D(source, opts).apply {
                setSpeed(1e-05f)
            }
            this.totalDuration = 0
            // The map and the total are rebuilt from zero so that offsets from a previous GIF
            // cannot mix with the new frames.
            frameIndexByTime.clear()
            (0 until newDecoder.getNumberOfFrames()).forEach {
                frameIndexByTime[totalDuration] = it
                this.totalDuration += newDecoder.getFrameDuration(it)
            }
            this.loopCount = newDecoder.getLoopCount()
            this.frameSize = newDecoder.getFrameByteCount()
            this.gifDecoder = newDecoder
            // The previous decoder is only released after the new one is in place.
            oldDecoder?.recycle()
        }

        // This runs after the write lock is released, because setTime takes the read lock itself.
        // It positions the new decoder on the frame chosen for time 0.
        setTime(0)
    }

    override val isCacheable: Boolean
        get() = false

    override fun setAlphaValue(value: Int) {}

    fun setTime(timeMillis: Long, randomizeIfFirst: Boolean = true) {
        lock.read {
            val timeMod = timeMillis % totalDuration
            // floorKey picks the last frame starting at or before the wrapped time. With the
            // example map, 370 wraps to 20, which gives key 0 and frame 0, and 120 gives key 100
            // and frame 1.
            val floorTime = frameIndexByTime.floorKey(timeMod)
            if (floorTime != null) {
                var frameIndex: Int? = frameIndexByTime[floorTime]
                if (frameIndex != null) {
                    if (randomizeIfFirst && frameIndex == 0) {
                        frameIndex = MathUtils.minInt(1, frameIndexByTime.size - 1)
                    }
                    try {
                        val decoder = this.gifDecoder
                        // The seek is skipped when decoder.getCurrentFrameIndex() already equals the target index.
                        if (decoder != null && decoder.getCurrentFrameIndex() != frameIndex) {
                            decoder.seekToFrame(frameIndex)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    override fun loadTexture(): Boolean {
        lock.read {
            if (this.gifDecoder == null) {
                return false
            }

            createTextureHandle()

            // A handle of -1 from createTextureHandle means no texture exists to upload into, so
            // the upload is skipped and false is returned.
            if (textureHandle != -1) {
                var cycleCount = 5
                var success = false
                // Up to 5 cycles of 10 upload attempts each, pausing briefly between cycles.
                while (cycleCount > 0) {
                    var tries = 10
                    while (tries > 0) {
                        GLES20.glBindTexture(textureTarget, textureHandle)
                        this.gifDecoder?.glTexImage2D(textureTarget, 0)
                        // When a GL error is reported, the GL thread yields and the bind and
                        // upload are retried.
                        if (GlUtils.hasError()) { // try again
                            ThreadUtils.glThread()?.yieldThread()
                        } else { // success
                            success = true
                            break
                        }
                        tries--
                    }

                    if (success) { // break completely
                        // This is reached only after an upload that raised no GL error.
                        onTextureUploaded()
                        return true
                    }

                    Thread.sleep(1)
                    cycleCount--
                }

            } else {
                Log.e("Texture", "Error loading texture.")
            }
            return false
        }
    }

    override fun resize(textureWidth: Int, textureHeight: Int) {
        super.resize(textureWidth, textureHeight)
    }

    override fun onRelease() {
        // The base texture is released first, and then the decoder is recycled under the read
        // lock.
        super.onRelease()
        lock.read {
            if (this.gifDecoder != null) {
                this.gifDecoder?.recycle()
            }
        }
    }
}
