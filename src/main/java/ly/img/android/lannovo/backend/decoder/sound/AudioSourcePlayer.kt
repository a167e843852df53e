/*
 * play() starts a thread that keeps writing chunks while the playback field still holds that
 * thread. stop() clears the field, so the thread ends its loop at the next chunk and then stops
 * and releases its track.
 */
package ly.img.android.lannovo.backend.decoder.sound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.PcmSource
import kotlin.concurrent.thread

/**
 * Plays the PCM of [audioSource] from its start through the device's [AudioTrack] (44.1 kHz stereo) on a thread of its
 * own; setting another source stops the one playing.
 */
class AudioSourcePlayer(val stateHandler: StateHandler) {
    /**
     * The thread now playing. Each loop pass checks it, so clearing or replacing it ends that
     * thread.
     */
    @Volatile
    private var playback: Thread? = null

    var audioSource: PcmSource? = null
        set(value) {
            // Compared by identity, so setting the same source again keeps it playing.
            if (field !== value) stop()
            field = value
        }

    val isPlaying: Boolean
        get() = playback != null

    fun play() {
        val source = audioSource ?: return
        stop()
        playback = thread(name = "AudioSourcePlayer") {
            // A chunk of 4096 16-bit samples is 8192 bytes, so the buffer holds at least one
            // chunk.
            val bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)
                .coerceAtLeast(CHUNK * 2)
            val track = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(
                    AudioFormat.Builder().setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()
                )
                .setBufferSizeInBytes(bufferSize)
                .build()
            try {
                track.play()
                val buffer = ShortArray(CHUNK)
                var position = 0L
                // Duration in samples at 44.1 kHz, for example 2 s gives 88200. Without a known
                // duration, playback runs until stopped.
                val end = (source as? ly.img.android.lannovo.utils.AudioSourceHolder)?.source?.fetchFormatInfo()
                    ?.durationInNanoseconds?.let { it * SAMPLE_RATE / 1_000_000_000L } ?: Long.MAX_VALUE
                while (playback === Thread.currentThread() && position < end) {
                    position = source.readData(buffer, position, SAMPLE_RATE, 2)
                    // A negative result from write is an error and ends playback.
                    if (track.write(buffer, 0, buffer.size) < 0) break
                }
                track.stop()
            } finally {
                // Runs in finally, so the track is released even if readData throws.
                track.release()
            }
        }
    }

    /**
     * Returns without waiting for the thread to finish.
     */
    fun stop() {
        playback = null
    }

    private companion object {
        const val SAMPLE_RATE = 44100
        const val CHUNK = 4096
    }
}
