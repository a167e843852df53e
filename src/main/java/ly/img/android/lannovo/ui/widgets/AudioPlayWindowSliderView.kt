/*
 * Draws an audio overlay's waveform as vertical bars behind a fixed, centered selection window and
 * lets a horizontal drag change the overlay's start time, with handle bitmaps drawn on the window
 * edges. Time and pixels are converted by spreading the trim length across the selection window
 * and shifting by the overlay start. Changing the source through setAudioSource runs a
 * WaveFormUpdateTask on a worker thread. That task writes waveForm, waveMaxAmplitude and
 * samplesPerNanosecond through the companion accessors while holding waveFormLock, and onDraw
 * reads them on the UI thread. A touch start begins a video seek, moves update the start, and
 * lifting the finger ends the seek.
 */
package ly.img.android.lannovo.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import geometry.PathBounds
import geometry.PathBoundsPool
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.views.abstracts.AbstractView
import ly.img.android.lannovo.utils.MathUtils
import ly.img.android.lannovo.utils.PointMath
import ly.img.android.lannovo.utils.TimeUnitConverter
import ly.img.android.lannovo.utils.TouchEvent
import uiresources.R
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong

open class AudioPlayWindowSliderView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    AbstractView(context, attrs, defStyle) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    companion object {

        // Color of the wave bars after the playback position
        @JvmField
        var colorFuture = -0x1

        // Color of the wave bars before the playback position
        @JvmField
        var colorPast = 0xFF2677FD.toInt()

        // Color of the wave bars outside of the selection area
        @JvmField
        var colorOutOfBounds = 0xFF606060.toInt()

        /**
         * Width of the selection area relative to the view width.
         */
        @JvmField
        var selectionWidthRatio = 0.66666667f

        // Multiplied by uiDensity and millisecondsPerPixel to form the range argument of both
        // PointMath elastic-limit calls in onTouchEvent.
        @JvmField
        var dragRangeFactor = 10f

        /**
         * Distance between two wave bars in dp.
         */
        @JvmField
        var waveBarSpacing = 7f

        /**
         * Stroke width of a wave bar in dp.
         */
        @JvmField
        var strokeWidthDp = 3f

        // These companion accessors let WaveFormUpdateTask, a separate class, read and write this
        // view's private waveform and time-scale state.
        internal fun setWaveForm(view: AudioPlayWindowSliderView, value: ShortArray) {
            view.waveForm = value
        }

        internal fun getWaveMaxAmplitudeOf(view: AudioPlayWindowSliderView): Int {
            return view.waveMaxAmplitude
        }

        internal fun getNanosecondsPerPixelOf(view: AudioPlayWindowSliderView): Float {
            return view.nanosecondsPerPixel
        }

        internal fun getAudioSourceHolderOf(view: AudioPlayWindowSliderView): ly.img.android.lannovo.utils.AudioSourceHolder? {
            return view.audioSourceHolder
        }

        internal fun getTrimSettingsOf(view: AudioPlayWindowSliderView): TrimSettings {
            return view.trimSettings
        }

        internal fun getUiDensityOf(view: AudioPlayWindowSliderView): Float {
            return view.uiDensity
        }

        internal fun getWaveFormLockOf(view: AudioPlayWindowSliderView): ReentrantLock {
            return view.waveFormLock
        }

        internal fun getVideoStateOf(view: AudioPlayWindowSliderView): VideoState {
            return view.videoState
        }

        internal fun isViewAttached(view: AudioPlayWindowSliderView): Boolean {
            return view.isAttached
        }

        internal fun setWaveMaxAmplitude(view: AudioPlayWindowSliderView, value: Int) {
            view.waveMaxAmplitude = value
        }

        internal fun setSamplesPerNanosecond(view: AudioPlayWindowSliderView, value: Double) {
            view.samplesPerNanosecond = value
        }
    }

    private val audioOverlaySettings by lazy {
        stateHandler.getStateModel(AudioOverlaySettings::class.java)
    }

    val audioSource: ly.img.android.lannovo.backend.decoder.AudioSource?
        get() = audioSourceHolder?.audioSource

    private var audioSourceHolder: ly.img.android.lannovo.utils.AudioSourceHolder? = null

    private val audioSelectionAreaSize: Float
        get() = width * selectionWidthRatio

    private val millisecondsPerPixel: Float get() = nanosecondsPerPixel / 1000000

    /**
     * The trim length is spread over the selection window, with a floor of 10000 ns per pixel;
     * e.g. a 7.2 s trim over a 720 px window gives 1e7 ns/px, so 10 ms/px.
     */
    private val nanosecondsPerPixel: Float
        get() = max(trimSettings.getTrimLength() / audioSelectionAreaSize, 10000f)

    private val startInNanoseconds: Long
        get() = audioOverlaySettings.startInNanoseconds

    /**
     * Pixel position of overlay time zero: the left margin of the selection window minus the start
     * in pixels; e.g. width 1080 gives a 180 px margin, and a 2 s start at 1e7 ns/px puts time
     * zero at -20.
     */
    private val startOffsetInPixel
        get() = (width - width * selectionWidthRatio) / 2 - audioOverlaySettings.startInNanoseconds / nanosecondsPerPixel

    /**
     * Popup that shows the start time while dragging.
     */
    private var touchAction: TouchAction? = null

    @Volatile
    private var leftHandleBitmap: Bitmap? = null

    @Volatile
    private var rightHandleBitmap: Bitmap? = null

    private var scrollPosition = 0f

    private val trimSettingsLazy = lazy {
        stateHandler.getStateModel(TrimSettings::class.java)
    }

    private val trimSettings: TrimSettings get() = trimSettingsLazy.value

    private val videoStateLazy = lazy {
        stateHandler.getStateModel(VideoState::class.java)
    }

    private val videoState: VideoState get() = videoStateLazy.value

    private var waveForm = ShortArray(1)

    private val audioSourceLock = ReentrantLock()

    private val waveFormLock = ReentrantLock()

    private val dragOffset = floatArrayOf(0f, 0f)

    private var audioDurationInNanoseconds = 1L

    private var waveMaxAmplitude = 500

    private var samplesPerNanosecond = 1.0E-7

    /**
     * Inverse of nanosecondsToPixel, so pixelToNanoseconds(nanosecondsToPixel(t)) returns t up to
     * rounding.
     */
    private fun pixelToNanoseconds(pixelX: Float) =
        ((pixelX - startOffsetInPixel) * nanosecondsPerPixel).roundToLong()

    fun loadAudioSourceFromSettings() {
        setAudioSource(
            audioOverlaySettings.audioOverlay?.audioSource
        )
    }

    private fun nanosecondsToPixel(nanoseconds: Long) =
        startOffsetInPixel + (nanoseconds) / nanosecondsPerPixel

    /**
     * Uses the rate published by the update task; the default of 1e-7 equals 100 samples per
     * second.
     */
    private fun nanosecondsToSampleIndex(nanoseconds: Long) =
        (nanoseconds * samplesPerNanosecond).roundToInt()

    /**
     * Splits the absolute duration into minutes and leftover seconds, then prefixes "- " for
     * negative times; e.g. -75 s gives minutes 1 and seconds 15 with the minus prefix.
     */
    private fun formatTime(time: Long): String {
        var seconds = abs(TimeUnitConverter.convert(time, TimeUnit.NANOSECONDS, TimeUnit.SECONDS))
        val minutes = seconds / 60
        seconds = abs(seconds - minutes * 60)
        val resString = resources.getString(R.string.lannovo_seconds_and_minutes_textDuration_formatSeconds_formatMinutes, minutes, seconds)
        return if (time < 0) "- $resString" else resString
    }

    /**
     * Window is audioSelectionAreaSize wide and 46 dp tall, centered in the view; the caller
     * recycles it, either directly or through the pool it passed.
     */
    private fun obtainSelectionArea(pool: PathBoundsPool? = null): PathBounds {
        return PathBounds.obtainIn(pool, 0f, 0f, audioSelectionAreaSize, 46 * uiDensity).apply {
            offsetTo(
                (this@AudioPlayWindowSliderView.width - width()) / 2f,
                (this@AudioPlayWindowSliderView.height - height()) / 2f
            )
        }
    }

    /**
     * Keeps the start between minus the trim length and the overlay duration, so the overlay can
     * be shifted left by at most one trim length.
     */
    private fun setStartInNanoseconds(value: Long) {
        audioOverlaySettings.startInNanoseconds = MathUtils.clamp(value, -(trimSettings.getTrimLength()), audioOverlaySettings.getOverlayDurationInNanoseconds())
    }

    /**
     * Runs under audioSourceLock and only acts when the source actually differs. A source without
     * format info is treated like null, and duration falls back to 1. The waveform task runs in
     * both cases, so a cleared source also clears the bars.
     */
    fun setAudioSource(value: ly.img.android.lannovo.backend.decoder.AudioSource?) {
        audioSourceLock.withLock {
            val activeSource = audioSourceHolder

            if (activeSource?.audioSource != value) {

                val formatInfo = value?.fetchFormatInfo()
                if (value != null && formatInfo != null) {
                    audioSourceHolder = ly.img.android.lannovo.utils.AudioSourceHolder(value)
                    audioDurationInNanoseconds = formatInfo.durationInNanoseconds
                } else {
                    audioSourceHolder = null
                    audioDurationInNanoseconds = 1L
                }

                waveFormUpdateTask.execute()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-reads the source from the settings on every attach, which restarts waveform
        // generation if the overlay changed while the view was detached.
        loadAudioSourceFromSettings()
    }


    /**
     * The task that regenerates the displayed wave form.
     */
    private val waveFormUpdateTask = WaveFormUpdateTask("updateWaveForm${System.identityHashCode(null)}", this)

    private val bitmapPaint = Paint().apply {
        isFilterBitmap = true
    }

    private val waveFormPaint = Paint().apply {
        color = -0x1
        strokeCap = Paint.Cap.ROUND
        strokeWidth = strokeWidthDp * uiDensity
        isAntiAlias = true
    }

    init {
        // Load the handle bitmaps in the background
        thread {
            // Loaded off the main thread into @Volatile fields so onDraw sees them; until then the
            // handles are simply not drawn.
            leftHandleBitmap = ImageSource.create(R.drawable.audio_handle_left).getBitmap()
            rightHandleBitmap = ImageSource.create(R.drawable.audio_handle_right).getBitmap()
            postInvalidate()
        }
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val selectionArea = obtainSelectionArea()

        if (audioSource != null && this.nanosecondsPerPixel > 0) {
            val viewWidth = width
            val waveForm = waveForm
            val yCenter = selectionArea.centerY()
            // Maps the largest amplitude seen to half the window height; e.g. a 92 px window with
            // max 500 gives 0.092 px per amplitude unit.
            val scaleY = selectionArea.height() / 2 / waveMaxAmplitude
            // The playback indicator sits at the current video time shifted by the overlay start,
            // since the bars are laid out in overlay time.
            val indicatorPosX = nanosecondsToPixel(videoState.presentationTimeInNano + audioOverlaySettings.startInNanoseconds)
            // One bar every waveBarSpacing dp; e.g. density 2 and 1e7 ns/px give 14 px, so 1.4e8
            // ns per bar.
            val nanosecondsPerWaveBar = (nanosecondsPerPixel * waveBarSpacing * uiDensity).toLong()
            if (nanosecondsPerWaveBar > 0) {
                val startTime = pixelToNanoseconds(0f)
                val endTime = pixelToNanoseconds(viewWidth.toFloat())

                // Aligning to a multiple of the bar interval keeps bars at fixed timeline
                // positions while scrolling; for negative times Kotlin's remainder is negative, so
                // -3e8 with 1.4e8 aligns to -2.8e8.
                var nanosecond = startTime - (startTime % nanosecondsPerWaveBar)
                while (nanosecond < endTime) {
                    val pixelX = nanosecondsToPixel(nanosecond)
                    // Bars outside the selection window are grey, and inside it they are split at
                    // the playback indicator.
                    waveFormPaint.color = when {
                        pixelX < selectionArea.left -> colorOutOfBounds
                        pixelX > selectionArea.right -> colorOutOfBounds
                        pixelX < indicatorPosX -> colorPast
                        else -> colorFuture
                    }

                    val sampleIndex = nanosecondsToSampleIndex(nanosecond)
                    // An index outside the array draws a level-1 bar; entries the task has not
                    // filled yet are 0 and draw only the round caps.
                    val level = (waveForm.getOrNull(sampleIndex) ?: 1) * scaleY
                    canvas.drawLine(pixelX, yCenter - level, pixelX, yCenter + level, waveFormPaint)

                    nanosecond += nanosecondsPerWaveBar
                }
            }
        }

        // Handles are drawn even without an audio source: the left one aligns with the window's
        // left edge and the right one's right edge with the window's right edge.
        leftHandleBitmap?.also { bitmap ->
            // draw left handle
            canvas.drawBitmap(
                bitmap,
                selectionArea.left,
                (height - bitmap.height) / 2f,
                bitmapPaint
            )
        }

        rightHandleBitmap?.also { bitmap ->
            // draw right handle
            canvas.drawBitmap(
                bitmap,
                selectionArea.right - bitmap.width,
                (height - bitmap.height) / 2f,
                bitmapPaint
            )
        }

        // This window was obtained without a pool, so onDraw must recycle it itself.
        selectionArea.recycle()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(rawEvent: MotionEvent): Boolean {
        // The pool collects the wrapped event, the difference and any PathBounds from
        // obtainSelectionArea, and all of them are freed by pool.recycle() at the end.
        val pool = PathBoundsPool.obtain()
        // Wrap Event
        val event = TouchEvent.obtain(rawEvent)
        // Let the pool recycle the event
        pool.recyclables.register(event)
        pool.bind(event)
        if (event.isStart) {
            videoState.startSeek(false)
            // Upper drag bound in milliseconds is the audio length minus the trim length; e.g. 60
            // s audio with a 10 s trim gives 50000, while dragOffset[0] stays 0.
            dragOffset[1] = ((audioDurationInNanoseconds - trimSettings.getTrimLength()) / 1000000).toFloat()
            // The current start in milliseconds goes through reverseElasticLimit with the same
            // bounds and range that applyElasticLimit uses on move, and the result becomes the
            // scroll origin for this gesture.
            scrollPosition = PointMath.reverseElasticLimit((startInNanoseconds / 1000000).toFloat(), dragOffset, dragRangeFactor * uiDensity * millisecondsPerPixel, true)
            touchAction = TouchAction.create(this, "").apply {
                val selectionArea = obtainSelectionArea(pool)
                show(
                    selectionArea.left,
                    selectionArea.centerY() - 28 * uiDensity
                )
            }
        } else if (event.isUp) {
            // Ending the drag seeks the video back to the trim start before stopping the seek.
            videoState.seekTimeInNano = trimSettings.startOffset
            videoState.stopSeek()
            touchAction?.dismiss()
            touchAction = null
        } else {
            val scrollEvent = event.obtainTransformDifference()
            // Let the pool recycle the difference
            pool.recyclables.register(scrollEvent)
            pool.bind(scrollEvent)
            // The finger's total x movement times ms/px is subtracted, so dragging right moves the
            // start earlier; e.g. 50 px at 10 ms/px subtracts 500 ms before the elastic limit, the
            // conversion to ns and the clamp.
            setStartInNanoseconds((PointMath.applyElasticLimit(scrollPosition - scrollEvent.xDiff * millisecondsPerPixel, dragOffset, dragRangeFactor * uiDensity * millisecondsPerPixel, true) * 1000000).roundToLong())
            touchAction?.update(formatTime(startInNanoseconds))
        }
        // The super implementation runs for every event, and pooled objects are freed only after
        // it returns.
        return callSuperOnTouchEvent(rawEvent).also {
            // Recycle the rentedPathBounds
            pool.recycle()
        }
    }

    private fun callSuperOnTouchEvent(event: MotionEvent) = super.onTouchEvent(event)
}
