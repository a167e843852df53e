package ly.img.android.lannovo.backend.model.state

import kotlin.jvm.Volatile
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty0
import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import ly.img.android.lannovo.utils.PlaybackClock
import composition.AudioCompositionSlice
import composition.PartListener

/**
 * Holds information about the current video and its playback.
 */
open class VideoState : ImglyState(), PartListener {
  private val loadState: LoadState by lazy { getStateModel(LoadState::class.java) }
  private val trimSettings: TrimSettings by lazy { getStateModel(TrimSettings::class.java) }
  /**
   * Ensures notifyVideoReady resets the preview time only the first time it runs.
   */
  private var initialSeekPending = true
  private val playbackClock = PlaybackClock()

  /**
   * -1 means not fetched yet. If the source gives no duration, the getter tries again on every
   * read.
   */
  private var durationInNanoCache = -1L
  private var playing = true
  private var seeking = false
  private var seekAccurate = false
  /**
   * Volatile so a change made on one thread is seen by readers on other threads.
   */
  @Volatile
  private var frameAvailable = true

  /**
   * An end of -1 marks "no video range", so refreshTrimRange will apply the trim settings again.
   */
  private fun resetRange() {
    trimStartInNano = 0L
    trimEndInNano = -1L
    playbackClock.setRange(trimSettings.startOffset, trimSettings.clampedStartTime)
  }

  private fun setRange(startInNano: Long, endInNano: Long) {
    trimStartInNano = startInNano
    trimEndInNano = endInNano
    playbackClock.setRange(startInNano, endInNano)
  }

  /**
   * The time for the preview is set to zero.
   */
  protected fun resetPreview() {
    updatePreviewTime(0L)
    frameAvailable = true
    presentationTimeInNano = 0
  }

  /**
   * Applies the trim range to the playback clock if no range of a video is set.
   */
  protected fun refreshTrimRange() {
    // 0 (initial) or -1 (after resetRange) means no video range is set. A range from the video
    // always wins over the trim settings.
    if (trimEndInNano <= 0)
      playbackClock.setRange(trimSettings.startOffset, trimSettings.clampedStartTime)
  }

  /**
   * The duration of the loaded video in nanoseconds, `-1` while it is unknown.
   */
  var durationInNano: Long
    get() {
      if (durationInNanoCache == -1L) {
        durationInNanoCache = loadState.videoSource?.fetchFormatInfo()?.durationInNano ?: -1L
      }
      return durationInNanoCache
    }
    set(value) {
      durationInNanoCache = value
    }

  /**
   * The presentation time of the current frame, shifted by the trim start offset.
   */
  val framePresentationTimeInNano: Long
    get() {
      return presentationTimeInNano +
        trimSettings.startOffset
    }

  private var trimStartInNano = 0L
  private var trimEndInNano = 0L

  /**
   * Returns true if there is a new frame available.
   */
  fun isFrameAvailable() = frameAvailable

  /**
   * Returns `true` while a seek is in progress.
   */
  fun isSeeking() = seeking

  /**
   * Returns `true` if the current seek was started as accurate.
   */
  fun isSeekAccurate() = seekAccurate

  /**
   * Start a seek.
   *
   * With stopVideoForSeek = true the playback is stopped and [startVideo] has to be
   * called after the seek. Otherwise the playback clock is only paused while playing.
   */
  open fun startSeek(stopVideoForSeek: Boolean = true, accurate: Boolean = false) {
    // stopVideo clears playing, so stopSeek will not restart the clock and startVideo must be
    // called. Pausing keeps playing set, so stopSeek resumes the clock.
    if (playing) {
      if (stopVideoForSeek) {
        stopVideo()
      } else {
        playbackClock.pause()
      }
    }
    seeking = true
    seekAccurate = accurate
    dispatchEvent("VideoState.SEEK_START")
  }

  /**
   * Ends a seek and starts the playback clock again while playing.
   */
  open fun stopSeek() {
    seeking = false
    seekAccurate = false
    if (playing) {
      playbackClock.start()
    }
    dispatchEvent("VideoState.SEEK_STOP")
  }

  /**
   * The current time of the playback clock in nanoseconds.
   */
  val playbackTimeInNano: Long get() = playbackTimeProperty.get()
  /**
   * A property reference, so every read returns the clock's current time, not a snapshot.
   */
  private val playbackTimeProperty: KProperty0<Long> = playbackClock::time

  /**
   * The presentation time of the current frame in nanoseconds.
   */
  var presentationTimeInNano = 0L
    set(timeInNano) {
      // The event fires only on a real change; setting the same time again is silent.
      if (field != timeInNano) {
        field = timeInNano
        dispatchEvent("VideoState.PRESENTATION_TIME")
      }
    }

  /**
   * The last requested seek position, `-1` if none was set.
   * A new seek position overwrites the last one.
   */
  var seekTimeInNano: Long = -1L
    set(timeInNano) {
      // No equality check: seeking to the same time again still moves the clock and dispatches the
      // event.
      field = timeInNano
      playbackClock.seekTo(timeInNano)
      dispatchEvent("VideoState.REQUEST_SEEK")
    }

  // References to the time properties of this state.
  private val durationInNanoProperty: KMutableProperty0<Long> = this::durationInNano
  private val framePresentationTimeProperty: KProperty0<Long> = this::framePresentationTimeInNano
  private val seekTimeProperty: KMutableProperty0<Long> = this::seekTimeInNano

  /**
   * Holds the last video requested to load or the loaded video
   */
  var video: AudioCompositionSlice? = null
    set(newVideo) {
      // The old video's listener is removed before the field is replaced. onPartChanged reads the
      // field, so it must be assigned first. Both branches then seek the clock to 0.
      if (field != newVideo) {
        field?.removeListener(this)
        field = newVideo
        if (newVideo != null) {
          newVideo.addListener(this)
          onPartChanged(newVideo)
        } else {
          resetRange()
        }
        playbackClock.seekTo(0)
        dispatchEvent("VideoState.VIDEO_SELECTED")
      }
    }

  /**
   * Return `true` if the video will be played.
   */
  fun isPlaying(): Boolean = playing

  /**
   * Starts the playback.
   */
  open fun startVideo() {
    playing = true
    playbackClock.start()
    dispatchEvent("VideoState.VIDEO_START")
  }

  /**
   * Updates the preview time in nanoseconds.
   */
  fun updatePreviewTime(time: Long, accurate: Boolean = playing) {
    // Defaults to accurate while playing, so a running clock is synced rather than set directly.
    if (accurate) {
      playbackClock.syncTime(time)
    } else {
      playbackClock.setTime(time)
    }
  }

  /**
   * Stops the playback.
   *
   * to continue call [startVideo].
   */
  open fun stopVideo() {
    playing = false
    playbackClock.pause()
    dispatchEvent("VideoState.VIDEO_STOP")
  }

  /**
   * Called when the video is ready. The preview time is reset once.
   */
  fun notifyVideoReady() {
    // Later ready notifications only dispatch the event and keep the current time.
    if (initialSeekPending) {
      updatePreviewTime(0)
      initialSeekPending = false
    }
    dispatchEvent("VideoState.VIDEO_READY")
  }

  override fun onPartChanged(part: AudioCompositionSlice) {
    // The changed slice is ignored; the range always comes from the selected video. It does
    // nothing when none is set.
    val video = video ?: return
    setRange(video.globalStartTime, video.globalEndTime)
  }

  /**
   * Clears the cached duration and the selected video.
   */
  protected fun releaseVideo() {
    // If no video is selected, setting null does nothing: there is no range reset, clock seek or
    // event.
    durationInNanoCache = -1L
    video = null
  }

  /**
   * Requests the next frame.
   */
  open fun requestNextFrame() {
    dispatchEvent("VideoState.REQUEST_NEXT_FRAME")
  }

  /**
   * Sets whether a new frame is available.
   */
  fun setFrameAvailable(available: Boolean) {
    frameAvailable = available
  }
}
