package ly.img.android.lannovo.utils

import ly.img.android.lannovo.backend.decoder.AudioSource
import ly.img.android.lannovo.backend.decoder.audio.NativeAudioDecoder
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * The decoded 16-bit PCM of an audio source, read by frame index at any sample rate and channel count. The source is
 * decoded by the device's codec ([NativeAudioDecoder]) the first time it is filled or read, and kept until [release].
 *
 * @param isForPreview whether the sound is for the preview (the export's holders are made without it)
 */
class AudioSourceHolder @JvmOverloads constructor(val source: AudioSource, val isForPreview: Boolean = false) : PcmSource {

    val audioSource: AudioSource
        get() = source

    private val lock = ReentrantLock()
    private var pcm: ShortArray? = null
    private var sourceRate = 0
    private var sourceChannels = 1

    /** Decodes the source if not done yet, so reads from [index] on find their data. */
    fun fillBuffer(seekPosition: Long, index: Long, sampleRate: Int) {
        decoded()
    }

    private fun decoded(): ShortArray = lock.withLock {
        pcm ?: decode().also { pcm = it }
    }

    private fun decode(): ShortArray {
        var data = ShortArray(0)
        var size = 0
        val decoder = try {
            NativeAudioDecoder(source)
        } catch (e: NativeAudioDecoder.InvalidAudioSource) {
            return data
        }
        try {
            var more = true
            while (more) {
                more = decoder.pullNextShortData { info, samples ->
                    val audioInfo = info as NativeAudioDecoder.AudioBufferInfo
                    sourceRate = audioInfo.sampleRate
                    sourceChannels = audioInfo.channelCount.coerceAtLeast(1)
                    // Buffers are placed at their first frame, so a buffer dropped by the decoder leaves silence.
                    val start = (audioInfo.firstSampleIndex * sourceChannels).toInt().coerceAtLeast(0)
                    val end = start + samples.size
                    if (end > data.size) data = data.copyOf(maxOf(end, data.size * 2))
                    samples.copyInto(data, start)
                    size = maxOf(size, end)
                }
            }
        } finally {
            decoder.release()
        }
        return data.copyOf(size)
    }

    /**
     * Fills [buffer] with the frames from [position] on, at [sampleRate] with [channelCount] interleaved channels:
     * each frame takes the source frame at the same time, or read at a lower rate (a wave form's bars) the loudest of
     * the source frames up to the next one; frames outside the source are silent. Gives the next index.
     */
    override fun readData(buffer: ShortArray, position: Long, sampleRate: Int, channelCount: Int): Long {
        val data = decoded()
        val frames = buffer.size / channelCount
        val sourceFrames = data.size / sourceChannels
        fun sampleAt(sourceFrame: Long, channel: Int): Short = if (sourceFrame in 0 until sourceFrames) {
            val base = sourceFrame.toInt() * sourceChannels
            if (channelCount == 1 && sourceChannels > 1) {
                (0 until sourceChannels).sumOf { data[base + it].toInt() }.div(sourceChannels).toShort()
            } else {
                data[base + channel % sourceChannels]
            }
        } else 0
        for (frame in 0 until frames) {
            val sourceFrame = if (sourceRate > 0) (position + frame) * sourceRate / sampleRate else -1L
            val covered = if (sourceRate > sampleRate) (position + frame + 1) * sourceRate / sampleRate - sourceFrame else 1L
            for (channel in 0 until channelCount) {
                var loudest: Short = 0
                for (k in 0 until covered) sampleAt(sourceFrame + k, channel).let { if (abs(it.toInt()) > abs(loudest.toInt())) loudest = it }
                buffer[frame * channelCount + channel] = loudest
            }
        }
        return position + frames
    }

    /** Reads are made by index, so a seek only makes sure the data is there. */
    fun seek(timeInNanoseconds: Long) {
        decoded()
    }

    override fun release() {
        lock.withLock { pcm = null }
    }

    /** Frame indices and times of PCM data. */
    object PcmFrameMath {
        /** The index of the frame playing at [timeInNanoseconds] at [sampleRate]. */
        @JvmStatic
        fun timeToIndex(timeInNanoseconds: Long, sampleRate: Int): Long =
            Math.floorDiv(timeInNanoseconds * sampleRate, 1_000_000_000L)

        /** The time at which frame [samples] plays at [sampleRate]. */
        @JvmStatic
        fun samplesToNanoseconds(samples: Long, sampleRate: Int): Long = samples * 1_000_000_000L / sampleRate
    }

    companion object {
        /** The number of frames of [durationInNanoseconds] at [sampleRate]. */
        @JvmStatic
        fun calculateSampleCount(durationInNanoseconds: Long, sampleRate: Int): Long =
            PcmFrameMath.timeToIndex(durationInNanoseconds, sampleRate)
    }
}
