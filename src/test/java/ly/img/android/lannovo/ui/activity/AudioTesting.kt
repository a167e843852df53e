package ly.img.android.lannovo.ui.activity

import android.media.MediaFormat
import android.net.Uri
import config.AudioAsset
import ly.img.android.lannovo.backend.decoder.AudioSource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Audio tracks for the editor: the device's extractor and codec are Robolectric's, so a track's PCM is handed to their shadows as the host would. */
object AudioTesting {
    /** Registers [file] as a 16-bit PCM track ([channels] interleaved [samples] at [rate] Hz); returns its Uri. */
    fun register(file: File, samples: ShortArray, rate: Int = 44100, channels: Int = 2): Uri {
        val uri = Uri.fromFile(file)
        val format = MediaFormat.createAudioFormat("audio/raw", rate, channels)
        format.setLong(MediaFormat.KEY_DURATION, samples.size / channels * 1_000_000L / rate)
        val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { asShortBuffer().put(samples) }.array()
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), format, bytes)
        return uri
    }

    /** A made-up track file holding [samples], registered with the shadows. */
    fun track(samples: ShortArray, rate: Int = 44100, channels: Int = 2): Uri =
        register(File.createTempFile("track", ".wav"), samples, rate, channels)

    /** An audio asset on a made-up track of [samples]. */
    fun asset(id: String, samples: ShortArray) = AudioAsset(id, AudioSource(track(samples)))

    /** [count] samples of a ramp from [from] by [step]. */
    fun ramp(count: Int, from: Int, step: Int) = ShortArray(count) { (from + it * step).toShort() }
}
