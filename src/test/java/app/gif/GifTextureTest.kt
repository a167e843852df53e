/*
 * Checks that a GifTexture loaded from a two-frame GIF reports the loop length and picks the frame
 * for a given time, wrapping into the next loop.
 */
package app.gif

import giphyserver.GiphyServer
import java.awt.Color
import java.awt.image.BufferedImage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GifTextureTest {
    /**
     * Probe exposes the decoder's current frame index and the total duration to the test.
     */
    private class Probe : GifTexture() {
        fun frame() = gifDecoder!!.getCurrentFrameIndex()
        fun duration() = totalDuration
    }

    private fun frame(color: Color) = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().apply { this.color = color; fillRect(0, 0, 8, 8); dispose() }
    }

    @Test
    fun twoFrameGifShowsItsFramesAsTimePasses() {
        val texture = Probe()
        texture.loadStream(GiphyServer.encodeGif(listOf(frame(Color.RED), frame(Color.BLUE)), 200).inputStream())
        assertEquals(400L, texture.duration())
        texture.setTime(50, randomizeIfFirst = false)
        assertEquals(0, texture.frame())
        texture.setTime(250, randomizeIfFirst = false)
        assertEquals(1, texture.frame())
        // Frame 0 spans 0 to 200 and frame 1 spans 200 to 400, so 250 is in frame 1 and 450 wraps
        // to 450 - 400 = 50, back in frame 0.
        texture.setTime(450, randomizeIfFirst = false) // the second loop
        assertEquals(0, texture.frame())
        assertEquals(true, texture.loadTexture())
    }
}
