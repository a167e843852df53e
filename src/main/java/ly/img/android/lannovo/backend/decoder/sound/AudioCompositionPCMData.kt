/*
 * Mixes PCM audio from the slices of the video composition and from an optional audio overlay into
 * a buffer supplied by the caller. The state models are fetched lazily from the state handler.
 * Each slice gets its own AudioSourceHolder, cached per slice under a fair lock, while the overlay
 * holder is built from the current overlay source and carries a condition that compares its source
 * with that one. fillBuffer, readData and seek each lock the composition settings while they walk
 * its parts, mapping global playback time to a slice-local frame index through globalStartTime and
 * startOffset. release frees the mix buffer, the overlay holder and every slice holder.
 */
package ly.img.android.lannovo.backend.decoder.sound

import android.util.Log
import config.AudioAsset
import composition.AudioCompositionSlice
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.AudioSourceHolder
import ly.img.android.lannovo.utils.CacheReference
import ly.img.android.lannovo.utils.LazyReference
import ly.img.android.lannovo.utils.MathUtils
import ly.img.android.lannovo.utils.PcmSource
import mixer.AudioMixer
import statehandler.StateHandlerHolder

/**
 * Reader for the created Video composition
 *
 * @param isForPreview is passed to the [AudioSourceHolder] of the audio overlay
 */
internal open class AudioCompositionPCMData(
    override var stateHandler: StateHandler, val isForPreview: Boolean = true
) : PcmSource, StateHandlerHolder {

    val videoCompositionSettings: VideoCompositionSettings by lazy {
        stateHandler.getStateModel(VideoCompositionSettings::class.java)
    }
    val audioOverlaySettings: AudioOverlaySettings by lazy {
        stateHandler.getStateModel(AudioOverlaySettings::class.java)
    }
    val trimSettings: TrimSettings by lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }

    val audioOverlay: AudioAsset?
        get() = audioOverlaySettings.audioOverlay

    /**
     * Keys are the slice objects themselves, so a cached holder is only found again for a slice
     * that compares equal to the stored key.
     */
    private val pcmCaches = HashMap<Any, AudioSourceHolder>()
    /**
     * A fair lock, so waiting threads acquire it in arrival order.
     */
    private val cachesLock = ReentrantLock(true)
    private val audioOverlayPcm = LazyReference<AudioSourceHolder?>(
        condition = { it?.source != audioOverlay?.audioSource },
        destroy = { it?.release() }) {

        (audioOverlay?.audioSource)?.let {
            AudioSourceHolder(it, isForPreview)
        }
    }

    /**
     * Looking up and inserting under one lock keeps two threads from creating two holders for the
     * same slice.
     */
    private fun getPcm(slice: AudioCompositionSlice): AudioSourceHolder {
        cachesLock.withLock {
            return pcmCaches[slice] ?: run {
                Log.i("audio", "create PCM fetch this " + slice.audioSource.fetchMetadata().title)
                AudioSourceHolder(slice.audioSource).also { pcmCaches[slice] = it }
            }
        }
    }

    /**
     * Frame index at which the slice begins on the global timeline.
     */
    private fun indexShiftOf(slice: AudioCompositionSlice, sampleRate: Int): Long {
        return AudioSourceHolder.PcmFrameMath.timeToIndex(
            slice.globalStartTime, sampleRate
        )
    }

    /**
     * Converts slice.duration alone into frames; callers compare it directly with slice-local
     * positions.
     */
    private fun lastIndex(slice: AudioCompositionSlice, sampleRate: Int): Long {
        return AudioSourceHolder.PcmFrameMath.timeToIndex(
            slice.duration, sampleRate
        )
    }

    /**
     * Frame index inside the source where the slice's playable part starts.
     */
    private fun firstIndex(slice: AudioCompositionSlice, sampleRate: Int): Long {
        return AudioSourceHolder.PcmFrameMath.timeToIndex(
            slice.startOffset, sampleRate
        )
    }

    protected fun clearUnusedPcmCache() {
        cachesLock.withLock {
            pcmCaches.forEach {
                it.value.release()
            }
            pcmCaches.clear()
        }
    }

    fun fillBuffer(seekPosition: Long, screenPlaybackTime: Long, sampleRate: Int) {

        val settings = videoCompositionSettings
        settings.lock()
        try {
            val partList = settings.parts
            val position =
                AudioSourceHolder.PcmFrameMath.timeToIndex(
                    screenPlaybackTime, sampleRate
                )
            partList.forEach { slice ->

                val first = firstIndex(slice, sampleRate)
                val last = lastIndex(slice, sampleRate)
                // The global frame is turned into a slice-local one, e.g. position 1000, shift
                // 400, first 100 gives 700.
                val currentPos = position - indexShiftOf(slice, sampleRate) + first
                // Only slices whose end has not been passed prefetch; slices that start later get
                // a negative or small currentPos, which maxOf lifts to first.
                if (currentPos < last) {
                    getPcm(slice).fillBuffer(
                        seekPosition, maxOf(currentPos, first), sampleRate
                    )
                }
            }
            val overlayPosition =
                AudioSourceHolder.PcmFrameMath.timeToIndex(
                    audioOverlaySettings.startInNanoseconds,
                    sampleRate
                )

            // Before the overlay start the difference is negative, so it is floored at 0 and the
            // overlay prefetches from its beginning.
            audioOverlayPcm.value?.fillBuffer(
                seekPosition, maxOf(position - overlayPosition, 0L), sampleRate
            )
        } finally {
            settings.unlock()
        }
    }

    private var mixBufferCache = CacheReference<ShortArray>()

    override fun readData(
        buffer: ShortArray, position: Long, sampleRate: Int, channelCount: Int
    ): Long {
        val audioLevel = audioOverlaySettings.audioLevel
        val offset = trimSettings.startOffset
        val settings = videoCompositionSettings
        settings.lock()
        try {
            val partList = settings.parts
            // Below 1, slices are mixed and the overlay is added at audioLevel; at 1 or above,
            // only the overlay is read, straight into the output buffer.
            if (audioLevel < 1f) {
                // The cached mix buffer is only reused while its size matches the output buffer
                val handler = mixBufferCache.resourceHandler
                val cachedBuffer = mixBufferCache.value
                // Reuse requires an existing buffer whose size equals the output buffer's, e.g.
                // 4096 against 4096.
                val isReusable = cachedBuffer != null && cachedBuffer.size == buffer.size
                handler.isReusable = isReusable
                val cache = handler.cache
                val currentBuffer = cache.value
                val tempBuffer = if (currentBuffer == null || !isReusable) {
                    if (currentBuffer != null) {
                        // The stale buffer is passed to the cache's release hook before a new one
                        // replaces it.
                        cache.onRelease(currentBuffer)
                    }
                    ShortArray(buffer.size).also { handler.cache.value = it }
                } else {
                    currentBuffer
                }

                partList.forEach { slice ->
                    val first = firstIndex(slice, sampleRate)
                    val last = lastIndex(slice, sampleRate)
                    // Same local mapping as in fillBuffer.
                    val currentPosition = position - indexShiftOf(slice, sampleRate) + first

                    // The range is inclusive here, unlike the strict < last check in fillBuffer.
                    if (currentPosition in first..last) {
                        getPcm(slice).readData(
                            tempBuffer, currentPosition, sampleRate, channelCount
                        )
                        // tempBuffer is reused for every slice, so each slice is mixed into buffer
                        // right after it is read.
                        AudioMixer.mix(buffer, tempBuffer)
                    }
                }

                // The overlay is skipped when audioLevel is below -1.
                if (audioLevel >= -1f) {
                    // In this branch the overlay position is shifted by the overlay start minus
                    // the trim start offset. applyVolume runs only when readData returns a
                    // non-null result.
                    audioOverlayPcm.value?.readData(
                        tempBuffer,
                        position + AudioSourceHolder.PcmFrameMath.timeToIndex(
                            audioOverlaySettings.startInNanoseconds - offset,
                            sampleRate
                        ),
                        sampleRate,
                        channelCount
                    )?.run {
                        AudioMixer.applyVolume(buffer, tempBuffer, audioLevel)
                    }
                }
            } else {
                audioOverlayPcm.value?.readData(
                    buffer,
                    position + AudioSourceHolder.PcmFrameMath.timeToIndex(
                        audioOverlaySettings.startInNanoseconds,
                        sampleRate
                    ),
                    sampleRate,
                    channelCount
                )
            }
        } finally {
            settings.unlock()
        }
        // Advances by frames, not samples: 4096 shorts in stereo move the position by 2048.
        return position + (buffer.size / channelCount)
    }

    override fun release() {
        // Unlike clearUnusedPcmCache, this runs without taking cachesLock.
        mixBufferCache.clear()
        audioOverlayPcm.release()
        pcmCaches.forEach {
            it.value.release()
        }
        pcmCaches.clear()
    }

    fun seek(screenPlaybackTime: Long) {
        val settings = videoCompositionSettings
        settings.lock()
        try {
            val partList = settings.parts
            partList.forEach { slice ->
                if (screenPlaybackTime <= slice.globalEndTime) {
                    val timeInCompSlice =
                        slice.toLocalTime(screenPlaybackTime, false)
                    // The local time is clamped to the slice's trimmed window, from startOffset to
                    // startOffset plus trimLength.
                    val cappedTimeInCompSlice =
                        MathUtils.clamp(timeInCompSlice, slice.startOffset, slice.startOffset + slice.trimLength)
                    getPcm(slice).seek(cappedTimeInCompSlice)
                }
            }

            // A seek before the overlay start puts the overlay at its own time 0.
            audioOverlayPcm.value?.seek(
                maxOf(0L, screenPlaybackTime - audioOverlaySettings.startInNanoseconds)
            )
        } finally {
            settings.unlock()
        }
    }
}
