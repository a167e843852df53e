/*
 * Decodes generated PCM tracks with NativeAudioDecoder and mixes a video's audio with an overlay
 * through AudioCompositionPCMData. Each decoder test pulls buffers with pullNextShortData until it
 * returns false, then releases the decoder; the callback receives the buffer info and the
 * interleaved shorts. The tests check frame indexing across buffers, where streamingFormat
 * rewinds, the support status after a failing callback, and how the overlay level weights the mix.
 */
package ly.img.android.lannovo.backend.decoder

import appcontext.ContextHolder
import ly.img.android.lannovo.backend.decoder.audio.NativeAudioDecoder
import ly.img.android.lannovo.backend.decoder.sound.AudioCompositionPCMData
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.ui.activity.AudioTesting
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.VideoTesting
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AudioDecodingTest {
    @Test
    fun pcmTrackIsDecodedSampleForSample() {
        val samples = AudioTesting.ramp(3000, -1500, 1)
        VideoTesting.startEditor(VideoTesting.clip(2000)) {}
        val decoder = NativeAudioDecoder(AudioSource(AudioTesting.track(samples)))
        val decoded = ArrayList<Short>()
        // The loop body is empty: pullNextShortData does the work and returns false once the track
        // is exhausted.
        while (decoder.pullNextShortData { info, data ->
                // each buffer starts at the frame after those before it (2 channels)
                assertEquals(decoded.size / 2L, (info as NativeAudioDecoder.AudioBufferInfo).firstSampleIndex)
                // lastSampleIndex is inclusive: a 1024-short buffer starting at frame 512 ends at
                // 512 + 512 - 1 = 1023.
                assertEquals(info.firstSampleIndex + data.size / 2 - 1, info.lastSampleIndex)
                decoded += data.toList()
            }) Unit
        // A further pull after the end must still report false.
        assertFalse(decoder.pullNextShortData { _, _ -> })
        decoder.release()
        assertArrayEquals(samples, decoded.toShortArray())
    }

    /** The first frame of the next buffer [decoder] gives, -1 at the end. */
    private fun nextFirstFrame(decoder: NativeAudioDecoder): Long {
        var first = -1L
        // Keeps pulling while no callback has set first; a pull returning false ends the loop with
        // -1.
        while (first < 0 && decoder.pullNextShortData { info, _ -> first = (info as NativeAudioDecoder.AudioBufferInfo).firstSampleIndex }) Unit
        return first
    }

    @Test
    fun streamingFormatRewindsOnlyUntilTheFormatIsKnown() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val decoder = NativeAudioDecoder(AudioSource(AudioTesting.track(AudioTesting.ramp(44100, 0, 1))))
        decoder.streamingFormat()
        assertEquals(0L, nextFirstFrame(decoder))
        val second = nextFirstFrame(decoder)
        decoder.streamingFormat()
        // the format is known by now: decoding goes on where it was
        val third = nextFirstFrame(decoder)
        decoder.release()
        // If the buffers all hold s frames, the third starts at 2s only when the second
        // streamingFormat call left the position alone.
        assertEquals(2 * second, third)
    }

    @Test
    fun supportStatusIsUnknownOnATrackAndAFailureAfterDecodedBuffersIsACrash() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val decoder = NativeAudioDecoder(AudioSource(AudioTesting.track(AudioTesting.ramp(44100, 0, 1))))
        assertEquals(DecoderSupportStatus.UNKNOWN, decoder.supportStatus)
        var buffers = 0
        try {
            // The third callback throws; the IOException leaves pullNextShortData and is caught
            // here, so buffers stops at 3.
            while (decoder.pullNextShortData { _, _ -> if (++buffers == 3) throw IOException("write failed") }) Unit
        } catch (e: IOException) {
        }
        decoder.release()
        assertEquals(3, buffers)
        assertEquals(DecoderSupportStatus.DECODING_CRASHED, decoder.supportStatus)
    }

    @Test
    fun compositionAndOverlayAreMixedAtTheOverlayLevel() {
        val videoSamples = AudioTesting.ramp(4410 * 2, 1000, 0)
        val overlaySamples = AudioTesting.ramp(4410 * 2, -2000, 0)
        val video = VideoTesting.clip(2000).also { AudioTesting.register(it, videoSamples) }
        val editor = EditorTesting.followIntoEditor(VideoTesting.launcher(video))
        ly.img.android.lannovo.ui.activity.EditorTesting.idle()
        val overlay = editor.stateHandler[AudioOverlaySettings::class]
        overlay.audioOverlay = AudioTesting.asset("overlay", overlaySamples)
        val pcm = AudioCompositionPCMData(editor.stateHandler)

        overlay.setAudioLevel(0.5f)
        val buffer = ShortArray(2048)
        // A 2048-short buffer holds 1024 stereo frames, the count readData returns.
        assertEquals(1024L, pcm.readData(buffer, 0, 44100, 2))
        // the overlay weighs (0.5 + 1) / 2: 1000 * 0.25 - 2000 * 0.75
        assertArrayEquals(ShortArray(2048) { -1250 }, buffer)

        overlay.setAudioLevel(1f)
        // Cleared first so values left from the previous read cannot match.
        buffer.fill(0)
        pcm.readData(buffer, 1024, 44100, 2)
        // At level 1 the overlay weighs (1 + 1) / 2 = 1, so only its -2000 remains.
        assertArrayEquals(ShortArray(2048) { -2000 }, buffer)
        pcm.release()
    }
}
