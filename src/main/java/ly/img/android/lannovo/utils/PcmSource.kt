package ly.img.android.lannovo.utils

/** 16-bit PCM read by frame index at a given sample rate and channel count. */
interface PcmSource {
    /** Fills [buffer] with the frames from [position] on; gives the index of the next frame. */
    fun readData(buffer: ShortArray, position: Long, sampleRate: Int, channelCount: Int): Long

    fun release()
}
