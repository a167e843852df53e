/*
 * Decodes compressed audio from an AudioSource into 16-bit PCM. Samples are fed from a
 * MediaExtractor into a MediaCodec that is created only when first needed, and each decoded buffer
 * goes to a callback as either a ByteArray or a ShortArray. pullNextRawData alternates between
 * queueInput and drainOutput until output arrives or the stream ends. drainOutput keeps a running
 * frame count in samplesCount, so that timestamps follow sample position rather than codec
 * timestamps. seekTo moves the extractor, resets that count and flushes the codec, and release
 * must be called to free both the codec and the extractor.
 */
package ly.img.android.lannovo.backend.decoder.audio

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import releasable.AutoReleasable
import ly.img.android.lannovo.backend.decoder.AudioSource
import ly.img.android.lannovo.backend.decoder.BufferInfo
import ly.img.android.lannovo.backend.decoder.DecoderSupportStatus
import ly.img.android.lannovo.backend.decoder.MediaDecoder
import ly.img.android.lannovo.utils.AudioSourceHolder
import ly.img.android.lannovo.utils.LazyReference
import ly.img.android.lannovo.utils.TimeUnitConverter

/**
 * The constructor throws InvalidAudioSource when the source yields no extractor or no format info.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
open class NativeAudioDecoder @Throws(InvalidAudioSource::class) constructor(var source: AudioSource)
  : MediaDecoder, AutoReleasable {

  private var isReleased = false

  private var bufferInfo = MediaCodec.BufferInfo()
  /**
   * Becomes false once the extractor has run out and an end-of-stream buffer has been queued;
   * after that, pullNextRawData returns false without touching the codec. initDecoder and seekTo
   * set it back to true.
   */
  private var inputAvailable = true

  /**
   * Set on the first output-format change; seekTo flushes the codec only after this is true.
   */
  @Volatile
  var streamFormatAvailable = false
  private var streamingFormatReceived = false
  /**
   * Running count of PCM frames (samples per channel) handed out so far. A value of -1 means
   * unknown, and the next output buffer then seeds the count from its own presentation time.
   */
  var samplesCount = -1L

  /* Used to extract audio content from a file. */
  private var extractor: MediaExtractor = source.createMediaExtractor() ?: throw InvalidAudioSource()
  /* Holds data about the current audio file */
  private var currentFormat: AudioSource.FormatInfo = source.fetchFormatInfo() ?: run {
    // The extractor is released here because construction fails, so release() can never be called
    // on this instance.
    extractor.release()
    throw InvalidAudioSource()
  }

  /**
   * The codec is built by initDecoder on first access to value. On destroy, stop and release each
   * run in their own try, so a failing stop still lets release run.
   */
  private val decoderReference: LazyReference<MediaCodec> = LazyReference(
      destroy = {
        try {
          it.stop()
        } catch (e: Exception) {
          e.printStackTrace()
        }
        try {
          it.release()
        } catch (e: Exception) {
          e.printStackTrace()
        }
      },
      initializer = ::initDecoder
  )

  /**
   * This is the starting status; getDecoder, drainOutput and pullNextRawData raise or lower it as
   * decoding proceeds.
   */
  var supportStatus: DecoderSupportStatus = if (source.isValidMediaFile()) {
    DecoderSupportStatus.UNKNOWN
  } else {
    DecoderSupportStatus.CONTAINER_UNSUPPORTED
  }

  /**
   * Describes one decoded PCM buffer together with the range of frame indices it covers.
   */
  class AudioBufferInfo
  constructor(info: MediaCodec.BufferInfo, firstSampleIndex: Long, sampleRate: Int, channelCount: Int): BufferInfo {

    override var offset: Int = 0
    override var size: Int = 0
    override var presentationTimeUs: Long = 0
    var firstSampleIndex = 0L
    var lastSampleIndex = 0L
    var sampleRate: Int
    var channelCount: Int
    override var flags: Int = 0

    init {
      set(info.offset, info.size, info.presentationTimeUs, info.flags, firstSampleIndex, sampleRate, channelCount)
      this.sampleRate = sampleRate
      this.channelCount = channelCount
    }

    fun set(offset: Int, size: Int, presentationTimeUs: Long, flags: Int, firstSampleIndex: Long,
            sampleRate: Int = this.sampleRate,
            channelCount: Int = this.channelCount) {
      this.size = size
      this.flags = flags
      this.offset = offset
      this.presentationTimeUs = presentationTimeUs
      this.firstSampleIndex = firstSampleIndex
      // The division by 2 assumes 2 bytes per sample. For example, size 4096 with 2 channels gives
      // 1024 frames, so firstSampleIndex 0 yields a lastSampleIndex of 1023. An empty buffer
      // yields firstSampleIndex - 1.
      this.lastSampleIndex = firstSampleIndex + size / 2 / channelCount - 1
      this.channelCount = channelCount
      this.sampleRate = sampleRate
    }

  }

  val format: AudioSource.FormatInfo
    get() = currentFormat

  val bufferSize: Int
    get() = currentFormat.bufferSize

  @Throws(IOException::class)
  override fun pullNextRawData(onFrameReached: (BufferInfo, ByteArray) -> Unit): Boolean {
    // Byte variant: the decoded PCM is delivered as a ByteArray with the buffer's raw bytes.
    return pullNextRawData(useBytes = true, onFrameReached = { info, rawData ->
      onFrameReached.invoke(info, rawData as ByteArray)
    })
  }

  /**
   * Returns true while more output may follow. It returns false once an end-of-stream output
   * buffer is seen, or when input had already ended before this call.
   */
  @Throws(IOException::class)
  fun pullNextRawData(minTimeUs: Long = -1,
                      maxTimeUs: Long = -1, reuse: Any? = null,
                      useBytes: Boolean,
                      onFrameReached: (BufferInfo, Any) -> Unit): Boolean {

    val codec = decoderReference.value

    if (inputAvailable) {
      var drainStatus: Int
      try {
        do {
          // Only INPUT_TAKEN or INPUT_END leaves the inner loop. INPUT_EVENT (no free input buffer
          // within the timeout) and INPUT_TIMEOUT both retry.
          do {
            val queueStatus = queueInput(codec)
            if (queueStatus == INPUT_TIMEOUT) {
              Log.e("Audio", "inputTimeOut ... ${source.fetchMetadata().title}")
            }
            inputAvailable = queueStatus != INPUT_END

            // queue input until a buffer was taken or the stream has ended
          } while (queueStatus != INPUT_END && queueStatus != INPUT_TAKEN)

          // Repeats only while drain reports OUTPUT_TIMEOUT. A format change (OUTPUT_EVENT) ends
          // the call with true even though no frame was delivered.
          drainStatus = drainOutput(minTimeUs, maxTimeUs, codec,
              reuse, useBytes) { bufferInfo, any ->
            onFrameReached(bufferInfo, any)
          }
        } while (drainStatus == OUTPUT_TIMEOUT)
      } catch (e: Exception) {
        // If decoding had already succeeded, a failure marks the status DECODING_CRASHED;
        // otherwise it marks DECODING_UNSUPPORTED. The exception is then rethrown.
        supportStatus = when (supportStatus) {
          DecoderSupportStatus.DECODING_SUPPORTED, DecoderSupportStatus.DECODING_CRASHED -> {
            DecoderSupportStatus.DECODING_CRASHED
          }
          else -> {
            DecoderSupportStatus.DECODING_UNSUPPORTED
          }
        }
        throw e
      }
      return drainStatus != OUTPUT_END
    }
    return false
  }

  /**
   * Dequeues at most one output buffer and returns one of the OUTPUT_* codes.
   */
  private inline fun drainOutput(minTimeUs: Long = -1,
                                 maxTimeUs: Long = -1, codec: MediaCodec, reuse: Any?,
                                 useBytes: Boolean = false,
                                 onFrameReached: (BufferInfo, Any) -> Unit): Int {
    val bufferInfo = MediaCodec.BufferInfo()

    val decoderTimeout = DECODER_TIMEOUT
    val outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, decoderTimeout)

    when {
      (outputBufferIndex >= 0) -> {
        supportStatus = DecoderSupportStatus.DECODING_SUPPORTED
        val newTimeCode: Long

        // Only the first buffer after construction or a seek takes its time from the codec. For
        // example, 500000 µs at 44100 Hz seeds samplesCount at 22050. Later buffers derive their
        // time from samplesCount, so timestamps stay contiguous.
        if (samplesCount < 0) {
          samplesCount = bufferInfo.presentationTimeUs * currentFormat.sampleRate / 1000000
          newTimeCode = bufferInfo.presentationTimeUs
        } else {
          val sampleTime = AudioSourceHolder.PcmFrameMath
              .samplesToNanoseconds(samplesCount, currentFormat.sampleRate)
          newTimeCode = TimeUnitConverter.convert(
              sampleTime, TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS)
        }

        val startSample = samplesCount
        // For example, 4096 bytes of stereo data is 1024 frames, which moves the count from 22050
        // to 23074.
        val stopSample = samplesCount + (bufferInfo.size / 2) / currentFormat.channelCount
        samplesCount = stopSample

        bufferInfo.presentationTimeUs = newTimeCode
        // A negative minTimeUs disables the lower bound, and the upper bound applies only when
        // maxTimeUs is above 0. Buffers outside the window still advance samplesCount.
        val startOk = if (minTimeUs >= 0) newTimeCode >= minTimeUs else true
        val endOk = if (maxTimeUs > 0) newTimeCode <= maxTimeUs else true

        //======================================
        if (bufferInfo.size != 0 && startOk && endOk) {
          val outputBuffer = codec.getOutputBuffer(outputBufferIndex)

          val sampleBuffer = if (outputBuffer != null) {
            outputBuffer.position(bufferInfo.offset)

            // A reuse array is taken only when its length matches exactly; otherwise a new array
            // is allocated. A ShortArray holds size / 2 elements.
            val array: Any = if (useBytes) {
              ((reuse as? ByteArray)?.takeIf {
                it.size == bufferInfo.size
              } ?: ByteArray(bufferInfo.size)).also {
                outputBuffer.get(it)
              }
            } else {
              ((reuse as? ShortArray)?.takeIf {
                it.size == bufferInfo.size / 2
              } ?: ShortArray(bufferInfo.size / 2)).also {
                // Shorts are read in AudioSource.PCM_BYTE_ORDER, not the buffer's default order.
                outputBuffer.order(AudioSource.PCM_BYTE_ORDER)
                    .asShortBuffer().get(it)
              }
            }

            outputBuffer.clear()
            array
          } else {
            null
          }

          // The data has already been copied out, so the codec buffer is returned before the
          // callback runs.
          codec.releaseOutputBuffer(outputBufferIndex, false)

          if (sampleBuffer != null) {
            onFrameReached(AudioBufferInfo(bufferInfo, startSample,
                currentFormat.sampleRate, currentFormat.channelCount), sampleBuffer)
          }
          // The end-of-stream flag is checked after delivery, so the final buffer still reaches
          // the callback.
          if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
            return OUTPUT_END
          }
          return OUTPUT_FETCHED
        }

        // This path handles buffers that are empty or fall outside the time window; they are
        // released without a callback.
        codec.releaseOutputBuffer(outputBufferIndex, false)

        if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
          return OUTPUT_END
        }
        return OUTPUT_SKIPPED
      }
      (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) -> {
        Log.d(javaClass.simpleName, "INFO_OUTPUT_BUFFERS_CHANGED")
      }
      (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) -> {
        // Later buffers take sampleRate and channelCount from this refreshed format, which keeps
        // the original track index.
        streamFormatAvailable = true
        streamingFormatReceived = true
        currentFormat = AudioSource.parseFormatInfo(
            codec.outputFormat, currentFormat.trackIndex)
      }
      (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) -> {
        // no output available yet
        Log.d(javaClass.simpleName, "dequeueOutputBuffer timed out! ${source.fetchMetadata().title}")
        return OUTPUT_TIMEOUT
      }
      else -> {
        // NO NOP
      }
    }
    // Returned for buffers-changed, format-changed and any other negative index.
    return OUTPUT_EVENT
  }


  /**
   * Configures the codec with no surface and no crypto. On success it sets CODEC_SUPPORTED; on
   * failure it sets CODEC_UNSUPPORTED and rethrows.
   */
  private fun getDecoder(): MediaCodec = try {
    MediaCodec.createDecoderByType(currentFormat.mimeType).also {
      it.configure(currentFormat.native, null, null, 0)
      supportStatus = DecoderSupportStatus.CODEC_SUPPORTED
    }
  } catch (e: Exception) {
    supportStatus = DecoderSupportStatus.CODEC_UNSUPPORTED
    throw e
  }

  /**
   * Starts the codec before first use and re-enables input.
   */
  private fun initDecoder() = getDecoder().also {
    it.start()
    inputAvailable = true
  }

  /**
   * A negative readSampleData result means the extractor is exhausted, so an empty buffer flagged
   * end-of-stream is queued instead.
   */
  private fun queueInput(codec: MediaCodec): Int {
    // MediaCodec dequeue timeouts are in microseconds, so this waits up to 10 ms.
    val decoderTimeout = DECODER_TIMEOUT
    val inputBufferIndex = codec.dequeueInputBuffer(decoderTimeout)
    when {
      (inputBufferIndex >= 0) -> {
        var sampleSize = 0
        val inputBuffer = codec.getInputBuffer(inputBufferIndex)
        if (inputBuffer != null) {
          sampleSize = extractor.readSampleData(inputBuffer, 0)
        }
        if (sampleSize >= 0) {
          codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.sampleTime, 0 /*flags*/)
          extractor.advance()
          return INPUT_TAKEN
        } else {
          codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
          return INPUT_END
        }
      }
      (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) -> {
        // Time out
        return INPUT_EVENT
      }
      else -> {
        return INPUT_TIMEOUT
      }
    }
  }

  override fun close() {
    super<AutoReleasable>.close()
  }

  /**
   * Sized for the compressed samples that pullNextSampleData reads.
   */
  override fun createSampleBuffer(): ByteBuffer =
      ByteBuffer.allocate(currentFormat.bufferSize)

  /**
   * Only logs when release was never called; it frees nothing.
   */
  @Throws(Throwable::class)
  protected fun finalize() {
    if (!isReleased)
      Log.e(javaClass.simpleName, "Leak of resource. You need to call release()")
  }

  /**
   * Reads the next sample data from the source
   *
   * @param buffer The byteBuffer to insert the byte data.
   * @param info   The bufferInfo to fill with some information about the data.
   */
  @SuppressLint("WrongConstant")
  override fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
    // Reads compressed data straight from the shared extractor without going through the codec.
    // Because it advances the extractor, mixing this with pullNextRawData takes samples away from
    // the decoder.
    val sampleSize = extractor.readSampleData(buffer, 0)
    // At the end of input, readSampleData returns a negative value, which is reported as size 0
    // plus the end-of-stream flag.
    info.size = sampleSize.coerceAtLeast(0)
    info.flags = extractor.sampleFlags
    if (sampleSize < 0) {
      info.flags = info.flags or MediaCodec.BUFFER_FLAG_END_OF_STREAM
    }
    info.presentationTimeUs = extractor.sampleTime
    info.offset = 0
    extractor.advance()
  }

  @Throws(IOException::class)
  fun pullNextShortData(minTimeUs: Long = -1, maxTimeUs: Long = -1,
                        reuse: ShortArray? = null,
                        onFrameReached: (BufferInfo, ShortArray) -> Unit): Boolean {
    return pullNextRawData(minTimeUs, maxTimeUs, reuse, false, { info, rawData ->
      onFrameReached.invoke(info, rawData as ShortArray)
    })
  }

  /**
   * Closes this stream and releases any resources associated with
   * the stream.
   *
   */
  override fun release() {
    if (!isReleased) {
      isReleased = true
      decoderReference.release()
      extractor.release()
    }
  }

  /**
   * @param timeUs time in micro seconds to move the track
   * @param mode   seek mode passed to [MediaExtractor.seekTo]
   */
  fun seekTo(timeUs: Long, mode: Int = 0) {
    extractor.seekTo(timeUs, mode)
    // Resetting the count makes the next buffer re-seed its timestamp from the codec.
    samplesCount = -1
    if (streamFormatAvailable) {
      try {
        // optionalValue is used so that seeking does not create a codec that has not been built
        // yet.
        with(decoderReference.optionalValue) {
          // re-start the stream
          this?.flush()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    inputAvailable = true
  }

  override fun streamingFormat(): MediaFormat {
    // Decodes up to 30 times, discarding the output, until a format change arrives, then rewinds
    // to 0 so that playback starts from the beginning.
    if (!streamingFormatReceived) {
      var maxTry = 30
      while (!streamingFormatReceived && maxTry-- > 0) {
        pullNextRawData { _, _ -> }
      }
      seekTo(0, 0)
    }
    return currentFormat.native
  }

  private enum class SOURCE_TYPE {
    RESOURCE,
    ASSET,
    URI,
    NONE
  }

  class InvalidAudioSource : IllegalAccessException("Not a valid audio source")

  companion object {
    /**
     * These are the result codes of drainOutput, which pullNextRawData checks.
     */
    const val OUTPUT_END = 1
    const val OUTPUT_FETCHED = 2
    const val OUTPUT_SKIPPED = 3
    const val OUTPUT_EVENT = 4
    const val OUTPUT_TIMEOUT = 5

    /**
     * These are the result codes of queueInput.
     */
    const val INPUT_END = 0
    const val INPUT_TAKEN = 1
    const val INPUT_EVENT = 2
    const val INPUT_TIMEOUT = 3
    const val INPUT_ERROR = 4

    val DECODER_TIMEOUT = 10000L
  }
}
