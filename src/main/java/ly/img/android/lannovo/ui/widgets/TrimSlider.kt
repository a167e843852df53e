package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import composition.AudioCompositionSlice
import statehandler.StateHandlerHolder
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.model.state.manager.StateModel
import ly.img.android.lannovo.utils.MathUtils
import kotlin.math.abs

/**
 * The trim bar of the trim tools: the video's time line with two handles. Dragging the left or right handle sets the
 * trim start or end of the video ([TrimSettings]), or, with a [setSelectedVideo] clip, where that clip starts and
 * ends in its source; the length stays within the minimum and maximum the trim settings give. A touch between the
 * handles seeks the video there.
 */
internal class TrimSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), StateHandlerHolder {
  override val stateHandler: StateHandler by lazy { StateHandler.fromContext(context) }
  private val trimSettings by lazy { TrimSettingsGetter(this)() as TrimSettings }
  private val videoState by lazy { VideoStateGetter(this)() as VideoState }

  /** Flags of the theme that styles the slider. */
  val themeReader = HashMap<String, Boolean>()

  private var selectedVideo: AudioCompositionSlice? = null
  private var handle = Handle.CENTRAL
  private val density = resources.displayMetrics.density
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  /** The clip whose own start and end the handles set, or null for the trim of the whole video. */
  fun setSelectedVideo(video: AudioCompositionSlice?) {
    selectedVideo = video
    invalidate()
  }

  private val inset get() = HANDLE_WIDTH_DP * density

  /** The time line's length in nanoseconds: the clip's source or the whole composition. */
  private val totalTime: Long
    get() = selectedVideo?.sourceDuration ?: videoState.durationInNano.coerceAtLeast(1)

  private val range: LongArray
    get() = selectedVideo?.let { longArrayOf(it.startOffset, it.duration) } ?: longArrayOf(trimSettings.startOffset, trimSettings.getEndTime())

  private fun xOf(time: Long) = inset + (width - 2 * inset) * time.toFloat() / totalTime.coerceAtLeast(1)

  private fun timeOf(x: Float) = (MathUtils.clamp((x - inset) / (width - 2 * inset).coerceAtLeast(1f), 0f, 1f) * totalTime).toLong()

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val time = timeOf(event.x)
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        val (start, end) = range.let { xOf(it[0]) to xOf(it[1]) }
        handle = when {
          abs(event.x - start) <= inset && abs(event.x - start) <= abs(event.x - end) -> Handle.LEFT
          abs(event.x - end) <= inset -> Handle.RIGHT
          else -> Handle.CENTRAL
        }
        if (handle != Handle.CENTRAL) videoState.startSeek(stopVideoForSeek = false)
      }
      MotionEvent.ACTION_MOVE -> move(time)
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        move(time)
        if (handle != Handle.CENTRAL) videoState.stopSeek()
      }
      else -> return false
    }
    invalidate()
    return true
  }

  private fun move(time: Long) {
    val video = selectedVideo
    val minimum = trimSettings.minimalVideoLength
    when {
      handle == Handle.CENTRAL -> videoState.seekTimeInNano = time
      video == null && handle == Handle.LEFT -> trimSettings.setStartTime(time)
      video == null -> trimSettings.setTrimEnd(time)
      handle == Handle.LEFT -> video.startOffset = MathUtils.clamp(time, 0L, maxOf(video.duration - minimum, 0L))
      else -> video.duration = MathUtils.clamp(time, minOf(video.startOffset + minimum, video.sourceDuration), video.sourceDuration)
    }
  }

  override fun onDraw(canvas: Canvas) {
    val top = 4 * density
    val bottom = height - 4 * density
    paint.color = Color.DKGRAY
    canvas.drawRect(inset, top, width - inset, bottom, paint)
    val (start, end) = range.let { xOf(it[0]) to xOf(it[1]) }
    paint.color = Color.rgb(70, 130, 200)
    canvas.drawRect(start, top, end, bottom, paint)
    paint.color = Color.WHITE
    canvas.drawRect(RectF(start - inset, top, start, bottom), paint)
    canvas.drawRect(RectF(end, top, end + inset, bottom), paint)
  }

  companion object {
    private const val HANDLE_WIDTH_DP = 16
  }

  internal enum class Handle {
    LEFT, CENTRAL, RIGHT
  }

  /**
   * Singleton callback that ignores every handle, usable wherever a listener is required.
   */
  internal object EmptyHandleListener : (Handle) -> Unit {
    override operator fun invoke(handle: Handle) = Unit
  }

  /**
   * These getters look up the state model on every call, so they use whatever StateHandler the
   * holder has at that moment rather than one captured earlier.
   */
  internal class VideoCompositionStateGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(VideoCompositionSettings::class.java)
  }

  internal class TrimSettingsGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(TrimSettings::class.java)
  }

  internal class VideoStateGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(VideoState::class.java)
  }

  internal class LoadStateGetter(private val holder: StateHandlerHolder) : () -> StateModel {
    override fun invoke(): StateModel = holder.stateHandler.getStateModel(LoadState::class.java)
  }
}
