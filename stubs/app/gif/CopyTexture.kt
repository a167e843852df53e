// Stand-in for the OpenGL renderer's frame-buffer texture (CopyTexture): a Bitmap that copies, records and reads back in memory; GL program draws into it do nothing.
package app.gif

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.opengl.GLES20
import buffers.BufferUtils
import ly.img.android.lannovo.utils.CacheReference

open class CopyTexture : GlTexture {
    val frameBufferHandle: Int = nextHandle++

    constructor() : super(GLES20.GL_TEXTURE_2D)

    /** A frame buffer of [width] x [height]: its Bitmap is made only when something is copied into it. */
    constructor(width: Int, height: Int) : super(GLES20.GL_TEXTURE_2D)

    val pixelBuffer = PixelBuffer()

    /** Copies [texture] scaled to [width] x [height]. */
    fun copyFrom(texture: GlTexture, width: Int, height: Int) {
        changeSize(width, height)
        val source = texture.bitmap ?: return
        Canvas(bitmap!!).drawBitmap(source, null, Rect(0, 0, width, height), null)
    }

    fun changeSize(width: Int, height: Int) {
        val current = bitmap
        if (current == null || current.width != width || current.height != height) {
            bitmap = Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888)
        }
    }

    fun readBitmap(): Bitmap = bitmap!!.copy(Bitmap.Config.ARGB_8888, false)

    /** Reads the texture's pixels into the cached buffer. */
    fun readPixels(cache: CacheReference<BufferUtils>): BufferUtils =
        (cache.cachedValue ?: BufferUtils().also { cache.cachedValue = it }).put(bitmap!!)

    fun startRecording(clear: Boolean, color: Int) {
        if (clear) bitmap?.eraseColor(if (color == 0) Color.TRANSPARENT else color)
        recording = this
    }

    fun stopRecording() {
        recording = null
    }

    /** The pixel-pack buffer the frame buffer is read into. */
    inner class PixelBuffer {
        fun readPixels(width: Int, height: Int) {
            val source = bitmap ?: return
            mapped = Bitmap.createBitmap(source, 0, 0, minOf(width, source.width), minOf(height, source.height))
        }

        fun finishRead() {
            mapped = null
        }
    }

    companion object {
        private var nextHandle = 1

        /** The texture whose frame buffer is bound for drawing. */
        @JvmStatic
        var recording: CopyTexture? = null
            private set

        /** The pixels last read back into a pixel buffer, as the native JPEG writer finds them mapped. */
        @Volatile
        @JvmStatic
        var mapped: Bitmap? = null
            private set
    }
}
