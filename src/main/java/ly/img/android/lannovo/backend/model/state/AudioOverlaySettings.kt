package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import config.AudioAsset
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.utils.MathUtils

/**
 *  An options container for audio overlay tool settings.
 */
/**
 * New instance of audio overlay options.
 * The volume for audio overlay [audioLevel] must be between -1.0 (0%) and 1.0 (100%)
 */
open class AudioOverlaySettings(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * The volume for audio overlay
     * @see setAudioLevel
     */
    val audioLevel: Float
        get() = audioLevelValue


    /**
     * The audio overlay
     */
    var audioOverlay: AudioAsset? by ImglySettings.LockableProperty<AudioAsset?>(
            null,
            AudioAsset::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf("AudioOverlaySettings.AUDIO_OVERLAY_SELECTED"),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * Start time of audio overlay in nanoseconds
     */
    var startInNanoseconds: Long by ImglySettings.LockableProperty(
            0L,
            Long::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf("AudioOverlaySettings.START_TIME"),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * The volume for audio overlay
     */
    private var audioLevelValue: Float by ImglySettings.LockableProperty(
            0F,
            Float::class.javaObjectType,
            RevertStrategy.NONE,
            true,
            arrayOf("AudioOverlaySettings.AUDIO_LEVEL"),
            null,
            null,
            null,
            null,
            null
    )

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Gets a value that specifies the audio resource length in nanoseconds
     *
     * @return The duration of the audio file in nanoseconds or 0 if the duration cannot be determined.
     */
    fun getOverlayDurationInNanoseconds(): Long {
        // Every step is null-safe. A missing overlay, missing audio source or missing format info
        // all give 0, the same value as an unknown duration.
        return audioOverlay?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0L
    }

    /**
     * The volume for audio overlay
     *
     * @param audioLevel must be between -1.0 (0%) and 1.0 (100%)
     */
    fun setAudioLevel(audioLevel: Float) {
        // Out-of-range input is clamped, not rejected: 1.5 becomes 1.0 and -3.0 becomes -1.0.
        // audioLevel has no setter, so the public write path always keeps the stored level within
        // -1.0..1.0. The default of 0 lies midway in that range.
        audioLevelValue = MathUtils.clamp(audioLevel, -1f, 1f)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            // Rebuilds an instance through the parcel constructor.
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)

            override fun newArray(size: Int): Array<AudioOverlaySettings?> = arrayOfNulls(size)
        }
    }
}
