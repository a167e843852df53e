/*
 * Requests video thumbnails from a VideoThumbnailGenerator and waits on latches for the callbacks.
 * One test shows that a request closed before it is queued gets NOTHING_BITMAP and no callback,
 * while a live request gets the frame at its time scaled to cover the requested size. The other
 * holds the GL thread so two requests for one frame queue together, and checks that both callbacks
 * run.
 */
package ly.img.android.lannovo.backend.decoder.video

import android.graphics.Bitmap
import android.net.Uri
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.ui.activity.VideoTesting
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.ThreadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VideoThumbnailGeneratorTest {
    @Test
    fun givesTheFrameAtATimeAndNothingForACancelledRequest() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val source = VideoSource(Uri.fromFile(VideoTesting.clip(3000)))
        val generator = VideoThumbnailGenerator.acquire()
        var cancelledCalled = false
        // Times are in nanoseconds: 1_000_000_000 is 1 s.
        val cancelled = VideoThumbnailGenerator.FrameRequest(source, 1_000_000_000L, 64, 64, { cancelledCalled = true })
        cancelled.close()
        generator.requestThumbnail(cancelled)
        val done = CountDownLatch(1)
        var frame: Bitmap? = null
        generator.requestThumbnail(source, 2_000_000_000L, 64) { frame = it.result; done.countDown() }
        done.await(10, TimeUnit.SECONDS)
        generator.release()

        // Covering 64 x 64 scales 320 x 180 by 64 / 180, giving a width of 320 * 64 / 180 = 113.8,
        // rounded to 114.
        assertEquals(listOf(114, 64), listOf(frame!!.width, frame!!.height)) // 320 x 180 covering 64 x 64
        // (57, 32) is the centre of the 114 x 64 frame.
        assertEquals(VideoTesting.frameColor(2), frame!!.getPixel(57, 32))
        assertSame(BitmapConstants.NOTHING_BITMAP, cancelled.result)
        assertEquals(false, cancelledCalled)
    }

    @Test
    fun twoCallersOfOneFrameBothGetIt() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val source = VideoSource(Uri.fromFile(VideoTesting.clip(3000)))
        // the GL thread is busy, so both requests are queued before the first is taken
        val glBusy = CountDownLatch(1)
        ThreadUtils.glThread().post(Runnable { glBusy.await() })
        val generator = VideoThumbnailGenerator.acquire()
        val done = CountDownLatch(2)
        generator.requestThumbnail(source, 1_000_000_000L, 64) { done.countDown() }
        generator.requestThumbnail(source, 1_000_000_000L, 64) { done.countDown() }
        glBusy.countDown()
        // await returns false on timeout, so both is true only when both callbacks counted down.
        val both = done.await(10, TimeUnit.SECONDS)
        generator.release()

        assertTrue(both)
    }
}
