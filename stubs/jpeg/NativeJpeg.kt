// JVM replacement of the native JPEG writer (libnative-jpeg, behind RoxSaverJPEG): collects the tiles read back from the
// frame buffer into one Bitmap and encodes it with Bitmap.compress at the end.
package jpeg

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import app.gif.CopyTexture
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.IdentityHashMap

object NativeJpeg {
    private class Job(val image: Bitmap, val tileWidth: Int, val tileHeight: Int, val quality: Int) {
        var index = 0
    }

    /** One export per scratch buffer: the saver passes the same buffer to every call. */
    private val jobs = IdentityHashMap<ByteArray, Job>()

    /** Nothing to load on the JVM. */
    @JvmStatic
    fun load() {}

    /** Starts an image of [imageWidth] x [imageHeight]; the header is the start-of-image marker. */
    @JvmStatic
    @Synchronized
    fun writeHeader(out: OutputStream, buffer: ByteArray, imageWidth: Int, imageHeight: Int, tileWidth: Int, tileHeight: Int, quality: Int) {
        jobs[buffer] = Job(Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888), tileWidth, tileHeight, quality)
        out.write(SOI)
    }

    /** Places the tile last read back into the pixel buffer, transposed back; tiles come row by row. */
    @JvmStatic
    @Synchronized
    fun readChunkInSwappedOrder(out: OutputStream, buffer: ByteArray) {
        val job = jobs[buffer] ?: throw IllegalStateException("no JPEG header written")
        val tile = CopyTexture.mapped ?: throw IllegalStateException("no pixels read back")
        val columns = (job.image.width + job.tileWidth - 1) / job.tileWidth
        val x = job.index % columns * job.tileWidth
        val y = job.index / columns * job.tileHeight
        val transposeBack = Matrix().apply { setValues(floatArrayOf(0f, 1f, x.toFloat(), 1f, 0f, y.toFloat(), 0f, 0f, 1f)) }
        Canvas(job.image).drawBitmap(tile, transposeBack, null)
        job.index++
    }

    /** Encodes the collected image and writes it after the header (without its own start-of-image marker). */
    @JvmStatic
    @Synchronized
    fun writeEOF(out: OutputStream, buffer: ByteArray) {
        val job = jobs.remove(buffer) ?: throw IllegalStateException("no JPEG header written")
        val encoded = ByteArrayOutputStream()
        job.image.compress(Bitmap.CompressFormat.JPEG, job.quality, encoded)
        val bytes = encoded.toByteArray()
        out.write(bytes, SOI.size, bytes.size - SOI.size)
    }

    private val SOI = byteArrayOf(0xFF.toByte(), 0xD8.toByte())
}
