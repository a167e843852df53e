// JVM replacement of android-gif-drawable's GifTexImage2D (its native decoder can't load here): decodes every frame of
// the GIF with javax.imageio, composing each onto the logical screen as the GIF's disposal methods say, and keeps the
// frame durations. glTexImage2D hands the current frame to GLUtils.texImage2D, which the renderer stand-in ignores.
package pl.droidsonroids.gif

import android.graphics.Bitmap
import android.opengl.GLUtils
import java.awt.image.BufferedImage
import java.io.IOException
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode

/**
 * All frames are decoded and composed in the constructor, so later calls only read the stored
 * arrays; callers pick a frame with seekToFrame and then call glTexImage2D, which builds a Bitmap
 * of that frame. Sampling keeps every sample-th pixel of every sample-th row, so a 100 x 60 screen
 * with sample size 3 gives 33 x 20 frames. Each delayTime in hundredths of a second is stored as
 * milliseconds. The loop count is read from the NETSCAPE extension.
 */
class GifTexImage2D @Throws(IOException::class) constructor(inputSource: InputSource, options: GifOptions?) {
    private val frames = ArrayList<IntArray>()
    private val durations = ArrayList<Int>()
    private val width: Int
    private val height: Int
    private val loopCount: Int
    private var currentIndex = 0
    private var speed = 1f

    init {
        val sample = options?.sampleSize ?: 1
        val opaque = options?.isOpaque ?: false
        val stream = ImageIO.createImageInputStream(inputSource.open()) ?: throw IOException("Unreadable GIF")
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        try {
            reader.input = stream
            val count = reader.getNumImages(true)
            if (count < 1) throw IOException("GIF without frames")
            val screen = reader.streamMetadata?.getAsTree("javax_imageio_gif_stream_1.0") as? IIOMetadataNode
            val descriptor = screen?.getElementsByTagName("LogicalScreenDescriptor")?.item(0) as? IIOMetadataNode
            val screenWidth = descriptor?.getAttribute("logicalScreenWidth")?.toIntOrNull() ?: reader.getWidth(0)
            val screenHeight = descriptor?.getAttribute("logicalScreenHeight")?.toIntOrNull() ?: reader.getHeight(0)
            val canvas = BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_INT_ARGB)
            var loops = 0
            for (i in 0 until count) {
                val image = reader.read(i)
                val tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode
                val frameDescriptor = tree.getElementsByTagName("ImageDescriptor").item(0) as IIOMetadataNode
                val control = tree.getElementsByTagName("GraphicControlExtension").item(0) as? IIOMetadataNode
                val x = frameDescriptor.getAttribute("imageLeftPosition").toInt()
                val y = frameDescriptor.getAttribute("imageTopPosition").toInt()
                val netscape = tree.getElementsByTagName("ApplicationExtension")
                for (n in 0 until netscape.length) {
                    val ext = netscape.item(n) as IIOMetadataNode
                    val data = ext.userObject as? ByteArray
                    if (ext.getAttribute("applicationID") == "NETSCAPE" && data != null && data.size >= 3) {
                        loops = (data[1].toInt() and 0xFF) or ((data[2].toInt() and 0xFF) shl 8)
                    }
                }
                val before = if (control?.getAttribute("disposalMethod") == "restoreToPrevious") canvas.copyData(null) else null
                canvas.createGraphics().apply { drawImage(image, x, y, null); dispose() }
                frames += sampled(canvas, sample, opaque)
                durations += (control?.getAttribute("delayTime")?.toIntOrNull() ?: 0) * 10
                when (control?.getAttribute("disposalMethod")) {
                    "restoreToBackgroundColor" -> canvas.createGraphics().apply {
                        background = java.awt.Color(0, 0, 0, 0); clearRect(x, y, image.width, image.height); dispose()
                    }
                    "restoreToPrevious" -> canvas.data = before
                }
            }
            width = screenWidth / sample
            height = screenHeight / sample
            loopCount = loops
        } finally {
            reader.dispose()
            stream.close()
        }
    }

    private fun sampled(canvas: BufferedImage, sample: Int, opaque: Boolean): IntArray {
        val w = canvas.width / sample
        val h = canvas.height / sample
        return IntArray(w * h) { i ->
            val argb = canvas.getRGB((i % w) * sample, (i / w) * sample)
            if (opaque) argb or (0xFF shl 24) else argb
        }
    }

    fun setSpeed(factor: Float) {
        speed = factor
    }

    /** Milliseconds [index] is shown. */
    fun getFrameDuration(index: Int): Int = durations[index]

    fun seekToFrame(index: Int) {
        currentIndex = index.coerceIn(0, frames.size - 1)
    }

    fun getNumberOfFrames(): Int = frames.size

    fun getCurrentFrameIndex(): Int = currentIndex

    /** 0 loops forever. */
    fun getLoopCount(): Int = loopCount

    fun getWidth(): Int = width

    fun getHeight(): Int = height

    /** Bytes of one ARGB frame. */
    fun getFrameByteCount(): Int = width * height * 4

    /** Uploads the current frame into the texture bound to [target]. */
    fun glTexImage2D(target: Int, level: Int) {
        GLUtils.texImage2D(target, level, getFrame(), 0)
    }

    private fun getFrame(): Bitmap = Bitmap.createBitmap(frames[currentIndex], width, height, Bitmap.Config.ARGB_8888)

    fun recycle() {
        frames.clear()
    }
}
