/*
 * Fills the slider's waveform array on a worker thread while holding the view's waveFormLock. If
 * there is no source, or the video is shorter than the trim minimum, it publishes a one-element
 * array. Otherwise it waits for a positive view width and picks a sample rate of about one sample
 * per drawn bar. It publishes an empty array of that size at once, then fills it chunk by chunk
 * from the audio source. It redraws every 100 ms, abandons the work if the source changes or the
 * view detaches, and releases the source holder after a full pass.
 */
package ly.img.android.lannovo.ui.widgets

import android.os.SystemClock
import java.util.concurrent.TimeUnit
import ly.img.android.lannovo.utils.AudioSourceHolder
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.TimeUnitConverter
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The task updating the wave form display to
 * reflect the wave form of the selected audio source.
 */
internal class WaveFormUpdateTask(name: String, private val view: AudioPlayWindowSliderView) : ThreadUtils.WorkerThreadRunnable(name) {
    override fun run() {
        with(AudioPlayWindowSliderView.getWaveFormLockOf(view)) {
            withLock {
                val audioSourceHolder = AudioPlayWindowSliderView.getAudioSourceHolderOf(view)

                // do nothing if there is nothing to show
                if (audioSourceHolder == null || view.audioSource == null || AudioPlayWindowSliderView.getVideoStateOf(view).durationInNano < AudioPlayWindowSliderView.getTrimSettingsOf(view).minimalVideoLength) {
                    AudioPlayWindowSliderView.setWaveForm(view, ShortArray(1))
                    // Empty wave form
                    return view.postInvalidate()
                }

                // Reads the width on the main thread up to 11 times, stopping early once it is
                // positive or the view is detached.
                var viewWidth = 0
                var i = 10
                while (true) {
                    viewWidth = ThreadUtils.runOnMainThreadSync {
                        // Request a layout and read the current width
                        view.requestLayout()
                        view.width
                    }
                    if (!AudioPlayWindowSliderView.isViewAttached(view) || viewWidth > 0) break
                    if (i-- <= 0) break
                }

                if (viewWidth > 0) {
                    // Without a duration above 1 ns the task returns and leaves the current
                    // waveform in place.
                    val audioDurationInNanoseconds = view.audioSource?.fetchFormatInfo()?.durationInNanoseconds?.takeIf { it > 1 }
                            ?: return
                    val durationInSeconds = TimeUnitConverter.convert(audioDurationInNanoseconds - 0L, TimeUnit.NANOSECONDS, TimeUnit.SECONDS).toInt()
                    // Inverts the view's bar spacing so there is one sample per bar; e.g. 1e6
                    // ns/px, 7 dp and density 2 give 1000 / 14 ≈ 71 per second, and 1e7 ns/px
                    // gives 7, which is raised to the minimum of 10.
                    val samplesPerSecond =
                            (1000000000 / AudioPlayWindowSliderView.getNanosecondsPerPixelOf(view) / (AudioPlayWindowSliderView.waveBarSpacing * AudioPlayWindowSliderView.getUiDensityOf(view))).roundToInt().coerceAtLeast(10)
                    // Array length covers whole seconds only, since durationInSeconds is
                    // truncated; later samples are dropped by the lastIndex checks.
                    val waveFormSamples = ShortArray((durationInSeconds * samplesPerSecond).coerceAtLeast(0))

                    val chunkSize = (samplesPerSecond / 10).coerceAtLeast(2)
                    val sampleFrameBuffer = ShortArray(chunkSize)

                    // Rate and array are published before filling, so redraws show progress, with
                    // unfilled entries still 0.
                    AudioPlayWindowSliderView.setSamplesPerNanosecond(view, samplesPerSecond.toDouble() / 1000000000)
                    AudioPlayWindowSliderView.setWaveForm(view, waveFormSamples)

                    val startUptime = SystemClock.uptimeMillis()
                    var sampleIndex = 0
                    val timeIntervalOfPublicationInMs = 100L
                    // Resetting to 500 makes that the floor for the vertical scale; the loop only
                    // raises it.
                    AudioPlayWindowSliderView.setWaveMaxAmplitude(view, 500)

                    val endTime = AudioSourceHolder.calculateSampleCount(audioDurationInNanoseconds, samplesPerSecond)
                    var t = startUptime + timeIntervalOfPublicationInMs

                    var time = 0L
                    // readData returns the next position, and the loop runs until it reaches the
                    // sample count computed above.
                    while (time < endTime) {

                        time = audioSourceHolder.readData(sampleFrameBuffer, time, samplesPerSecond, 1)

                        if (sampleIndex <= waveFormSamples.lastIndex) {
                            for (amp in sampleFrameBuffer) {
                                val v = abs(amp.toInt())
                                if (sampleIndex <= waveFormSamples.lastIndex) {
                                    // Stored values are at least 1, which separates filled entries
                                    // from the zeros not yet written.
                                    waveFormSamples[sampleIndex] = v.coerceAtLeast(1).toShort()
                                    AudioPlayWindowSliderView.setWaveMaxAmplitude(view, max(v, AudioPlayWindowSliderView.getWaveMaxAmplitudeOf(view)))
                                    sampleIndex++
                                }
                            }
                        }
                        if (SystemClock.uptimeMillis() >= t) {
                            // Once per 100 ms the task stops without releasing if another holder
                            // was set or the view detached; otherwise it triggers a partial
                            // redraw.
                            if (audioSourceHolder != AudioPlayWindowSliderView.getAudioSourceHolderOf(view) || !AudioPlayWindowSliderView.isViewAttached(view)) return
                            view.postInvalidate()
                            t = SystemClock.uptimeMillis() + timeIntervalOfPublicationInMs
                        }
                    }
                    view.postInvalidate()
                    audioSourceHolder.release()
                } else {
                    // No positive width was obtained, so a one-element placeholder is published.
                    AudioPlayWindowSliderView.setWaveForm(view, ShortArray(1))
                }
            }
        }
    }
}
