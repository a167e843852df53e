/*
 * Renders one text layer: it measures and lays out the text with a TextDrawer, keeps the sprite's
 * position, size and rotation in the layer settings, and draws the text into a GL canvas texture
 * that a sticker program then composites. In preview, the texture is drawn by a sequenced
 * background TextDrawTask at a size derived from the on-screen rect. Other render requests draw
 * the text straight into the texture through a corner-mapping matrix. The textureBusy and
 * redrawNeeded flags, renderSize/lastRenderSize and renderLock coordinate refreshTexture on the
 * main thread with that task. In edit mode, touch events move, pinch, rotate or scale the text
 * through snapping helpers and write the result back to the settings. refreshTexture does nothing
 * until setImageRect has run loadText and set textLoaded.
 */
package ly.img.android.lannovo.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.opengl.GLES20
import config.TextSettingsSnapshot
import media.ImageSize
import drawing.TextDrawer
import geometry.Matrix
import geometry.PathBounds
import geometry.PathBoundsPool
import handles.DragElement
import handles.SpriteHandler
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.abs
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlCanvasTexture
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.layer.TextLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.opengl.programs.GlProgramStickerDraw
import ly.img.android.lannovo.utils.FloatMath
import ly.img.android.lannovo.utils.LazyReference
import ly.img.android.lannovo.utils.MathUtils
import ly.img.android.lannovo.utils.Observer
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.TouchEvent
import ly.img.android.lannovo.utils.TouchMath
import rendering.RenderRequest
import snapping.SpriteRenderer
import snapping.SpriteSnapping
import state.StateListener

/**
 * Render Text for a [TextLayerSettings] in UI.
 * Manage Texture Loading and scaling.
 */
@SuppressLint("ViewConstructor")
open class TextLayerRenderer(stateHandler: StateHandler, private val settings: TextLayerSettings) : Layer(stateHandler, settings), StateListener {
    /**
     * Lazily fetched; supplies the crop rect in onDrawLayer and the horizontal flip state that
     * applyFitBounds copies onto new text.
     */
    private val transformSettings: TransformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }
    /**
     * Lazily fetched; source of the image size behind frameSize.
     */
    private val loadState: LoadState by lazy { this.stateHandler.getStateModel(LoadState::class.java) }

    /**
     * Set only at the end of loadText; until then refreshTexture returns at once and glSetup
     * reports false.
     */
    private var textLoaded = false
    /**
     * Set by TextDrawTask after it draws into the texture and cleared when the texture is invalid;
     * the preview path in onDrawLayer skips drawing while it is false.
     */
    private var textureRendered = false
    /**
     * Set when refreshTexture is called while a draw is pending; renderTask consumes it after the
     * draw task finishes, so a change made during a draw still gets its own refresh.
     */
    @Volatile
    private var redrawNeeded = false
    /**
     * Set by refreshTexture and cleared by TextDrawTask on its worker thread, by loadBitmapCache
     * and requestTextureSize when no draw is queued, by glSetup and by onRebound; volatile because
     * several threads write and read it.
     */
    @Volatile
    private var textureBusy = false
    /**
     * Recomputed from strokeEnabled and TextDrawer.needsStroke(text) in loadText and whenever
     * refreshTexture sees new text; drawText reads it to decide on the stroke bitmap pass.
     */
    private var needsStrokeRender = false

    /**
     * The identity hash makes the name differ per renderer instance, so each instance names its
     * own draw task.
     */
    private val threadName = POOL_NAME + System.identityHashCode(this)
    /**
     * Working vector for fit and gesture math; its source values are what get written back to the
     * settings.
     */
    private var textVector = Observer()
    /**
     * Holds the settings captured at touch start; move events rebuild textVector from its
     * destination values.
     */
    private var spriteVector = Observer()
    /**
     * Holds the scale handle's screen position and the width at the start of a scale gesture.
     */
    private var touchVector = Observer()

    /**
     * Controls where the text is moved on drag. If its touch down move-events. Not move-events from scale or rotate
     */
    private var dragX = 0.0f
    private var dragY = 0.0f

    /**
     * True only when the gesture started on the scale handle; selects the scale branch for move
     * events.
     */
    private var isScaling = false

    /**
     * True for a scale-handle touch or a DragElement; while set, every move event pins the gesture
     * center to dragX/dragY.
     */
    private var isTouching = false

    /**
     * Starts true and is set again by setImageRect; lazyFrameSize clears it when it reloads.
     */
    private var needsReset = true

    /**
     * Size of the loaded image, reloaded when [needsReset] is set or the size is empty.
     */
    private val lazyFrameSize = LazyReference<ImageSize>({ needsReset || it.isEmpty() }) {
        // Cleared before loading, so later reads reuse the cached size until the next reset or an
        // empty size.
        needsReset = false
        loadState.getImageSize()
    }

    /**
     * Every read goes through the lazy reference, so a reset or empty size is picked up on the
     * next access.
     */
    private val frameSize: ImageSize
        get() = lazyFrameSize.value

    /**
     * This layer is not positioned relative to the crop rect.
     */
    override val isRelativeToCrop: Boolean
        get() = false

    // ====================================================================================================
    // Text Stroke
    // ====================================================================================================
    /**
     * Margin around the text bounds, derived from the font size.
     */
    private val strokeScale: Float get() = textRenderer.getFontSize() / 5

    // ====================================================================================================
    // ====================================================================================================
    // Text LOAD
    // ====================================================================================================
    // ====================================================================================================
    private val textRenderer = TextDrawer()

    /**
     * Background paint for drawText; its color is reassigned from the config on each call.
     */
    private val fillPaint = Paint()

    /**
     * Texture size chosen by requestTextureSize, already clamped to 128..2048, and read by
     * TextDrawTask on its thread.
     */
    private var renderSize = intArrayOf(0, 0)

    /**
     * Size of the last accepted request; refreshTexture, glSetup and onRebound set it to 0,0 so
     * the next request passes the isFirst check.
     */
    private var lastRenderSize = intArrayOf(0, 0)


    // ====================================================================================================
    // ====================================================================================================
    // RENDER
    // ====================================================================================================
    // ====================================================================================================
    private val overlayRenderer = SpriteHandler()
    /**
     * The numeric and boolean defaults are read from the companion when this renderer is built,
     * and the companion itself is passed as the snapping settings.
     */
    private val uiRenderer = SpriteRenderer(defaultStrokeWidth, paddingTop, paddingLeft, paddingRight, paddingBottom,
        defaultBold, defaultItalic, defaultAngleSteps, stateHandler, Companion)

    // OpenGL
    private val glTexture by LayerProperty { GlCanvasTexture().also { it.setFilter(GLES20.GL_LINEAR) } }
    private val glLayerRect by LayerProperty(::GlLayerRect)
    /**
     * Program that composites glTexture with the layer's opacity, the companion background color,
     * the aspect ratio and the texture range set in onDrawLayer.
     */
    private val glProgramSticker by LayerProperty(::GlProgramStickerDraw)

    /**
     * Held by TextDrawTask for its whole run, so only one such draw into glTexture proceeds at a
     * time.
     */
    private val renderLock = ReentrantLock()

    /**
     * System.identityHashCode(null) is 0, so the task name is threadName followed by "0".
     */
    private val textDrawTask = TextDrawTask(threadName + System.identityHashCode(null), this)

    /**
     * Posted by TextDrawTask when it ends; it renders on the main thread and then replays a
     * refresh that was deferred while the draw was busy.
     */
    private val renderTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            render()
            if (redrawNeeded) {
                // The flag is cleared before the call because refreshTexture may set it again if a
                // new draw is already busy.
                redrawNeeded = false
                refreshTexture()
            }
        }
    }

    /**
     * Posted from the preview path of onDrawLayer so the texture size is re-requested for the
     * current screen transformation.
     */
    private val refreshTask = object : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            loadBitmapCache()
        }
    }


    /**
     * Started in init: it preloads the config on a worker thread and then refreshes the texture on
     * the main thread through RefreshTextureTask.
     */
    private val fontLoadTask = object : ThreadUtils.WorkerThreadRunnable("FontLoader_" + System.identityHashCode(this@TextLayerRenderer) + System.identityHashCode(null)) {
        override fun run() {
            settings.getConfig().preload()
            // If setImageRect has not yet loaded the text, this refresh returns without effect.
            RefreshTextureTask().post()
        }
    }

    // ====================================================================================================
    // ====================================================================================================
    // INIT
    // ====================================================================================================
    // ====================================================================================================

    init {
        // The font preload is started as soon as the layer is constructed.
        willDrawUi = true
        fontLoadTask.execute()
    }

    /**
     * Bitmap filtering smooths the quarter-resolution stroke bitmap when drawText stretches it
     * back over the text bounds.
     */
    private val bitmapPaint = Paint().apply { isFilterBitmap = true }

    /**
     * Called from setImageRect. It sets text, typeface and alignment, then sizes the sprite,
     * rebuilds the layout and refreshes. On the first call textLoaded is still false, so the
     * refreshTexture inside returns early, and only the final render runs. On later calls a full
     * refresh happens.
     */
    private fun loadText() {
        val config = settings.getConfig()
        val text = config.getText()

        with(textRenderer) {
            val newPaint = getTextPaint()
            newPaint.typeface = config.getTypeface()
            newPaint.textAlign = config.getAlign()
            setTextWithPaint(text, false, newPaint)
        }



        // Workaround, because the stroke scale is need for the bounds but the bounds for the stroke scale
        needsStrokeRender = strokeEnabled && TextDrawer.needsStroke(text)

        // Placed text keeps its sprite width and derives the font size from it; new text is
        // centered in the visible area and fitted to its width.
        if (settings.isPlaced()) {
            applyFixedFontSize()
        } else {
            applyFitBounds()
        }

        // Rebuilt after the font size is final, so bounds read later match the sizing above.
        textRenderer.rebuild()

        refreshTexture()
        textLoaded = true
        render()
    }

    /**
     * On the UI thread the drawer is read directly; other threads go through its thread-safe view.
     * The caller must recycle the returned bounds.
     */
    private fun obtainWorkRect(): PathBounds {
        return if (ThreadUtils.thisIsUiThread()) {
            textRenderer.obtainBounds(PathBounds.obtain())
        } else {
            textRenderer.threadSafe().obtainBounds(PathBounds.obtain())

        }
    }

    /**
     * Request the current needed texture size, so this can be predraw by a background thread
     * This method can be call from any thread
     *
     * @param force for a immediately prerender of the bitmap
     */
    open fun loadBitmapCache(force: Boolean = false) {
        // Without forcing, nothing is drawn before setup, and a headless renderer never draws; the
        // busy flag is cleared so later refreshes are not deferred.
        if ((!force && !isSetupDone) || isHeadlessRenderer) {
            textureBusy = false
        } else {
            // The sprite's on-screen rect decides how many texture pixels the text needs.
            val wr = obtainSpriteDestinationRect(imageToScreenUITransformation)

            requestTextureSize(wr.getWidth().roundToInt(), wr.getHeight().roundToInt(), force)

            wr.recycle()
        }
    }

    /**
     * @param width the width that the text need
     * @param height the width that the text need
     * @param force make this call synchron
     */
    @SuppressLint("WrongThread")
    open fun requestTextureSize(width: Int, height: Int, force: Boolean) {
        if ((force || isSetupDone) && !isHeadlessRenderer) {
            // Keeps the texture between 128 and 2048 pixels per side; for example, a width of 3000
            // becomes 2048 and a width of 50 becomes 128.
            val nextWidth = MathUtils.clamp(width, 128, 2048)
            val nextHeight = MathUtils.clamp(height, 128, 2048)

            // A new draw is queued on the first request, or when either raw side differs from the
            // last accepted clamped size by more than 128; with a last width of 512, a width of
            // 600 (diff 88) is ignored and 700 (diff 188) is accepted.
            val isFirst = lastRenderSize[0] == 0 || lastRenderSize[1] == 0
            val sizeEnough = (128 < abs(width - lastRenderSize[0]))
            val heightEnough = (128 < abs(height - lastRenderSize[1]))

            // Check for change of the given parameter
            val canRequest = isFirst || sizeEnough || heightEnough

            // if not then cancel the request
            if (!canRequest) {
                // The busy flag is cleared because no draw will run to clear it; otherwise each
                // later non-forced refreshTexture would only set redrawNeeded.
                textureBusy = false
                return
            }

            lastRenderSize[0] = nextWidth
            lastRenderSize[1] = nextHeight
            renderSize[0] = nextWidth
            renderSize[1] = nextHeight

            // Forced requests draw synchronously on the calling thread; others go to the sequenced
            // draw thread.
            if (force) {
                textDrawTask.run()
            } else {
                textDrawTask.enqueue()
            }
        }
    }

    /**
     * Draw the text on the given canvas
     *
     * @param canvas
     * @param config
     */
    @Synchronized
    open fun drawText(canvas: Canvas, config: TextSettingsSnapshot, workerSafe: TextDrawer.WorkerSafe) {
        // Synchronized because the worker's TextDrawTask and onDrawLayer both call it and both
        // mutate the shared fill paint and the drawer's text paint. It fills the text bounds with
        // the background color, optionally adds the stroke bitmap, then draws the text in the text
        // color.
        val textPaint = workerSafe.getPaint()
        fillPaint.color =  config.getBackgroundColor()
        val bounds = workerSafe.obtainRealRectWithBounds()
        canvas.save()
        try {
            // Moves the bounds' top-left to the canvas origin, so the caller's matrix or scale
            // positions the whole bounds rect.
            canvas.translate(-bounds.getLeft(), -bounds.getTop())
            canvas.drawRect(bounds, fillPaint)
            if (needsStrokeRender) {
                // The stroke pass works at a quarter of the resolution (STROKE_ENCODE_DEVICE is
                // 4); bounds of 400 x 100 give a 100 x 25 bitmap.
                val bitmap = Bitmap.createBitmap(
                    (bounds.getWidth() / STROKE_ENCODE_DEVICE).roundToInt(),
                    (bounds.getHeight() / STROKE_ENCODE_DEVICE).roundToInt(),
                    Bitmap.Config.ARGB_8888)
                val bitmapCanvas = Canvas(bitmap)
                bitmapCanvas.save()
                bitmapCanvas.scale(1f / STROKE_ENCODE_DEVICE, 1f / STROKE_ENCODE_DEVICE)
                bitmapCanvas.translate(-bounds.getLeft(), -bounds.getTop())
                textPaint.color = Color.WHITE
                // First pass: draw in white with the drawer's true flag. Second pass: erase with
                // DST_OUT wherever the glyphs widened by an 8-unit stroke (2 bitmap pixels after
                // the 1/4 scale) cover. Only what the first pass drew outside that area survives.
                workerSafe.draw(bitmapCanvas, true)
                textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                textPaint.style = Paint.Style.FILL_AND_STROKE
                textPaint.strokeWidth = (STROKE_ENCODE_DEVICE * 2)
                workerSafe.draw(bitmapCanvas, false)
                // Style and xfermode are restored because the same paint object draws the final
                // text below and is reused on later calls.
                textPaint.style = Paint.Style.FILL
                textPaint.xfermode = null

                bitmapCanvas.restore()
                // The small bitmap is stretched back over the full bounds with bitmapPaint's
                // filtering.
                canvas.drawBitmap(bitmap, null, bounds, bitmapPaint)
            }
            bounds.recycle()
            // The paint color is set last so the final text draw uses the config's text color, not
            // the white of the stroke pass.
            textPaint.color = config.getTextColor()
            workerSafe.draw(canvas, false)
        } finally {
            canvas.restore()
        }
    }

    /**
     * Set the text bitmap for GPU
     *
     * @param force make this call synchron
     */
    open fun refreshTexture(force: Boolean = false) {
        // A no-op before loadText has finished.
        if (!textLoaded) {
            return
        }
        // While a draw is pending, a non-forced call is only remembered in redrawNeeded; a forced
        // call goes ahead anyway.
        if (textureBusy && !force) {
            redrawNeeded = true
            return
        } else {
            textureBusy = true
        }

        // Resetting the last size makes the following requestTextureSize pass its isFirst check,
        // so a draw is queued when setup allows.
        lastRenderSize[0] = 0
        lastRenderSize[1] = 0

        val newPaint = textRenderer.getTextPaint()

        // Both comparisons check the drawer against the current config to detect a changed
        // typeface or text.
        val recreateTextProperties = !(newPaint.typeface == settings.getConfig().getTypeface())
        val remeasureText = !(textRenderer.getText() == settings.getConfig().getText())

        if (remeasureText) {
            needsStrokeRender = strokeEnabled && TextDrawer.needsStroke(settings.getConfig().getText())
        }

        newPaint.textAlign = settings.getConfig().getAlign()

        // After a text or typeface change, quality mode fits the text to the visible width and
        // writes the new width to the settings; otherwise the font size follows the existing
        // width. Without such a change, a negative settings width is fitted and any other width
        // keeps its font size.
        if (recreateTextProperties || remeasureText) {
            newPaint.typeface = settings.getConfig().getTypeface()

            textRenderer.setHighQuality(useQualityText)
            textRenderer.setText(settings.getConfig().getText(), useQualityText)

            if (useQualityText) {
                applyFitSize()
            } else {
                applyFixedFontSize()
            }
        } else {
            if (settings.getWidth() < 0) {
                applyFitSize()
            } else {
                applyFixedFontSize()
            }

        }
        textRenderer.rebuild()
        // The force flag is passed on, so a forced refresh draws the texture synchronously.
        loadBitmapCache(force)
        render()
    }

    /**
     * Hit test for a tap: pointer 0 is checked against the text rect, widened by uiDensity times
     * 10, in the sprite's image-to-screen placement.
     */
    override fun doRespondOnClick(event: TouchEvent): Boolean {
        // Every object pushed and attached to this pool is released by the single recycle before
        // returning.
        val tmpPathBounds = PathBoundsPool.obtain()

        // offset the listened bounds by given factor
        val wr = obtainSpriteDestinationRect(imageToScreenUITransformation)
        wr.addMargin(uiDensity * 10)
        // The rect is in view pixels; the matrix below maps image pixels, so the rect is taken back to image pixels.
        wr.scaleSize(1f / imageToScreenUITransformation.mapRadius(1f))
        tmpPathBounds.recycleQueue().push(wr)
        tmpPathBounds.attach(wr)

        // The sprite placement in image space is followed by the image-to-screen transform, so the
        // test runs against screen coordinates.
        val screenTransformation = obtainSpriteMatrix()
        screenTransformation.postConcat(imageToScreenUITransformation)

        tmpPathBounds.recycleQueue().push(screenTransformation)
        tmpPathBounds.attach(screenTransformation)

        val res = event.isInside(0, wr, screenTransformation)

        tmpPathBounds.recycle()
        return res
    }

    /**
     * Fits the text size to the width of the visible area
     */
    protected fun applyFitSize(){
        // Fits the text to the visible width. The screen scale per 1000 units (destination scale
        // 500 gives 0.5) converts the visible width into text units for fitToWidth, and the fitted
        // result back into screen units. textVector turns that into a source size stored as the
        // settings width.
        val screenVector = obtainSpriteVector(imageToScreenUITransformation)
        textVector.updateTransformation(imageToScreenUITransformation, frameSize.width, frameSize.height)

        val relDrawRect = showState.obtainVisibleRect()

        val screenRotationNormalized = screenVector.getDestinationScale() / 1000f

        textVector.setDestinationSize(textRenderer.fitToWidth((relDrawRect.getWidth() / screenRotationNormalized).roundToInt()) * screenRotationNormalized)

        relDrawRect.recycle()

        settings.setWidth(textVector.getSourceSize())

        screenVector.recycle()
    }

    /**
     * Places the text in the center of the visible area.
     */
    protected open fun applyFitBounds() {
        // Places new text in the visible area with a destination at the rect's center, width 0.75
        // and height 0.05 of the shorter side, and rotation 0. For a 1000 x 600 visible rect this
        // gives 450 x 30. It is stored as source coordinates, then the width is refitted to the
        // text.
        val tmpPathBounds = PathBoundsPool.obtain()
        val screenVector = obtainSpriteVector(imageToScreenUITransformation)
        tmpPathBounds.recycleQueue().push(screenVector)
        tmpPathBounds.attach(screenVector)

        val relDrawRect = showState.obtainVisibleRect()
        tmpPathBounds.recycleQueue().push(relDrawRect)
        tmpPathBounds.attach(relDrawRect)

        screenVector.setDestination(
            relDrawRect.centerX(),
            relDrawRect.centerY(),
            Math.min(relDrawRect.getWidth(), relDrawRect.getHeight()) * 0.75f,
            0.05f * Math.min(relDrawRect.getWidth(), relDrawRect.getHeight()),
            0f
        )

        settings.setTransform(
            screenVector.getSourceX(),
            screenVector.getSourceY(),
            screenVector.getSourceRotation(),
            screenVector.getSourceWidth(),
            screenVector.getSourceHeight()
        )

        // Gives the new text the same horizontal flip state as the image transform.
        if (transformSettings.isHorizontalFlipped() != settings.isHorizontalFlipped()) {
            settings.flipHorizontal()
        }

        applyFitSize()

        tmpPathBounds.recycle()
    }

    /**
     * Set the font size from the current size of the sprite
     */
    fun applyFixedFontSize() {
        // Font size = destination size * 1000 / destination scale, the inverse of the fitting
        // scale; a destination size of 300 at scale 500 gives 600.
        val screenVector = obtainSpriteVector(imageToScreenUITransformation)
        with(textRenderer) {
            setFontSize((screenVector.getDestinationSize() * 1000f / screenVector.getDestinationScale()).roundToInt())
        }
        screenVector.recycle()
    }

    // ====================================================================================================
    // ====================================================================================================
    // OPENGL
    // ====================================================================================================
    // ====================================================================================================
    override fun afterGlSetupDone() {
        // Forced, so the first texture after GL setup is drawn synchronously here.
        refreshTexture(true)
    }

    /**
     * Returns false as long as the text is not loaded.
     */
    override fun glSetup(): Boolean {
        // Reports false until the text is loaded. Otherwise it clears the busy flag and the last
        // size, so the next refresh always queues a draw.
        if (!textLoaded) {
            return false
        }
        textureBusy = false;
        lastRenderSize[0] = 0;
        lastRenderSize[1] = 0;
        return true
    }

    /**
     * Returns the bounds to be rendered on screen in the given transformation.
     * This rect is not rotated and therefore axis-aligned.
     */
    open fun obtainSpriteDestinationRect(transformation: Matrix): PathBounds {
        // Builds the sprite rect at the given transformation's scale. The text bounds are shifted
        // back by half their right and bottom edges, widened by fontSize / 5 and scaled by
        // destination scale / 1000. Bounds 0,0,200,50 at font 50 become -100..100 by -25..25 and
        // then -110..110 by -35..35 before scaling. The caller recycles the result.
        val spriteVector = obtainSpriteVector(transformation)

        val screenRotationNormalized = spriteVector.getDestinationScale() / 1000f

        val wr = obtainWorkRect()
        wr.offset(-wr.getRight() / 2, -wr.getBottom() / 2)

        wr.addMargin(strokeScale)
        wr.scaleSize(screenRotationNormalized)
        spriteVector.recycle()
        return wr
    }

    /**
     * Returns the matrix of the current [calculated position][TextLayerRenderer.obtainSpriteVector] and scale.
     */
    open fun obtainSpriteMatrix(): Matrix {
        // Built without a world transformation: translate to the stage position, flip around it if
        // flipped, then rotate by the source rotation about the same point. Callers append a world
        // transform with postConcat and recycle the matrix.
        val spriteVector = obtainSpriteVector(null)
        val matrix = Matrix.obtain()
        matrix.postTranslate(
            spriteVector.getStageX(),
            spriteVector.getStageY()
        )
        if (settings.isHorizontalFlipped()) {
            matrix.postScale(-1f, 1f, spriteVector.getStageX(), spriteVector.getStageY())
        }
        matrix.postRotate(spriteVector.getSourceRotation(), spriteVector.getStageX(), spriteVector.getStageY())
        spriteVector.recycle()
        return matrix
    }

    /**
     * Returns the bounds to be rendered on screen in the [imageToScreenUITransformation],
     * optionally rotated by the sprite rotation.
     */
    open fun obtainSpriteScreenBounds(withRotation: Boolean = true): PathBounds {
        // Same sizing as obtainSpriteDestinationRect, then recentered on the origin and moved to
        // the sprite's screen position, with flip and optionally rotation around that point.
        // onDrawUI asks for both variants.
        val spriteVector = obtainSpriteVector(imageToScreenUITransformation)
        val scaledSpriteRect = obtainWorkRect()


        // Scales by the destination scale per 1000 units, as obtainSpriteDestinationRect does.
        val screenRotationNormalized = spriteVector.getDestinationScale() / 1000f

        // correct the bounds height and width to the font padding
        scaledSpriteRect.offset(-scaledSpriteRect.getRight() / 2, -scaledSpriteRect.getBottom() / 2)
        scaledSpriteRect.addMargin(strokeScale)
        scaledSpriteRect.scaleSize(screenRotationNormalized)
        // Centering on the origin lets the translation below put the rect's center on the
        // destination point.
        scaledSpriteRect.offset(-scaledSpriteRect.centerX(), -scaledSpriteRect.centerY())

        val matrix = Matrix.obtain()
        matrix.postTranslate(spriteVector.getDestinationX(), spriteVector.getDestinationY())
        if (settings.isHorizontalFlipped()) {
            matrix.postScale(-1f, 1f, spriteVector.getDestinationX(), spriteVector.getDestinationY())
        }
        if (withRotation) {
            matrix.postRotate(spriteVector.getDestinationRotation(), spriteVector.getDestinationX(), spriteVector.getDestinationY())
        }
        matrix.mapRect(scaledSpriteRect)

        matrix.recycle()
        spriteVector.recycle()
        return scaledSpriteRect
    }

    /**
     * @param transformation can be null if the vector should returned without a worldTransformation
     */
    open fun obtainSpriteVector(transformation: Matrix?): Observer {
        // The vector comes from a pool and the caller must recycle it; with a null transformation
        // only source and stage values are meaningful, as obtainSpriteMatrix uses them.
        val spriteVector = Observer.POOL.obtain()
        spriteVector.updateTransformation(
            transformation,
            frameSize.width,
            frameSize.height
        )

        spriteVector.setSource(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.getRotation())
        return spriteVector
    }

    /**
     * State callbacks are registered only while attached, so onStateChangeEvent fires only between
     * attach and detach.
     */
    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        settings.addCallback(this)
    }

    /**
     * Unregistered to mirror onAttachedToUI.
     */
    override fun onDetachedFromUI(stateHandler: StateHandler) {
        super.onDetachedFromUI(stateHandler)
        settings.removeCallback(this)
    }

    /**
     * Preview requests on a non-headless renderer composite the texture drawn by TextDrawTask and
     * wait until one exists. All other requests redraw the text into a texture as large as the
     * requested region, then composite it with the sticker program.
     */
    override fun onDrawLayer(requested: RenderRequest) {
        val tmpPathBounds = PathBoundsPool.obtain()

        val isThumb = requested.isPreviewMode()
        val isWebGl = isThumb && !isHeadlessRenderer
        // Draw the cached texture in preview mode, otherwise draw the text directly

        val relMaxSize = requested.getRegion()

        val relDestRect = obtainSpriteDestinationRect(requested.getTransformation())
        tmpPathBounds.recycleQueue().push(relDestRect)
        tmpPathBounds.attach(relDestRect)

        // The layer is skipped only in the preview-on-GL case while no texture has been drawn yet.
        if (!(!textureRendered && isWebGl)) {

            val textureSize = relMaxSize
            val relCropRect = transformSettings.obtainCropRect(requested.getTransformation())
            tmpPathBounds.recycleQueue().push(relCropRect)
            tmpPathBounds.attach(relCropRect)

            val renderMatrix = obtainSpriteMatrix()
            tmpPathBounds.recycleQueue().push(renderMatrix)
            tmpPathBounds.attach(renderMatrix)
            renderMatrix.postConcat(requested.getTransformation())

            if (isWebGl) {
                // In preview the quad is the sprite rect in request space, and refreshTask
                // re-requests a texture sized for the current zoom.
                glLayerRect.setShape(relDestRect, renderMatrix, textureSize)
                glLayerRect.setTextureShape(relDestRect, renderMatrix, relCropRect)
                refreshTask.post()
            } else {
                // Here the quad covers the whole region, and the text's placement is baked into
                // the drawing matrix instead.
                val snapshot = textRenderer.threadSafe().obtainSnapshot()
                glLayerRect.setShape(textureSize, null, textureSize)
                glLayerRect.setTextureShape(textureSize, null, relCropRect)

                // Placeholder values; fillCornerPoints overwrites both arrays below.
                val textCorners = floatArrayOf(
                    -1F, +1F,
                    -1F, -1F,
                    +1F, +1F,
                    +1F, -1F)
                val spriteUV = floatArrayOf(
                    -1F, +1F,
                    -1F, -1F,
                    +1F, +1F,
                    +1F, -1F)
                // Draw to canvas
                val spriteLookupMatrix = Matrix.obtainIn(tmpPathBounds)
                val drawableRect = snapshot.obtainRealRectWithBounds()
                tmpPathBounds.recycleQueue().push(drawableRect)
                tmpPathBounds.attach(drawableRect)
                drawableRect.offset(-drawableRect.getLeft(), -drawableRect.getTop())
                drawableRect.fillCornerPoints(textCorners)
                relDestRect.fillCornerPoints(spriteUV)
                // Maps the corners of the text bitmap (shifted to origin, matching drawText's
                // translate) onto the sprite rect, then applies the sprite and request transforms,
                // then shifts so the region's top-left is the texture origin.
                spriteLookupMatrix.setPointMapping(textCorners, spriteUV)
                spriteLookupMatrix.postConcat(renderMatrix)
                spriteLookupMatrix.postTranslate(-textureSize.getLeft(), -textureSize.getTop())

                // The texture is redrawn only if the region is wider or taller than one pixel.
                if (textureSize.getWidth() > 1f || textureSize.getHeight() > 1f) {
                    val textCanvas = glTexture

                    textCanvas.setSize(
                        textureSize.getWidth().roundToInt(),
                        textureSize.getHeight().roundToInt())

                    val canvas = textCanvas.lockCanvas()
                    if (canvas != null) {
                        try {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                            canvas.setMatrix(spriteLookupMatrix)
                            val config = settings.getConfig()
                            drawText(canvas, config, snapshot)
                        } finally {
                            textCanvas.unlockCanvas()
                        }
                    }
                    // Without a canvas nothing is composited: the frame is flagged incomplete, the
                    // pool is released and the method returns.
                    if (canvas == null) {
                        flagAsIncomplete()
                        tmpPathBounds.recycle()
                        return
                    }
                }
            }

            // All texture-range values are fractions of the region. For a 1000 x 500 region with a
            // crop centred at 500,250 and sized 1000 x 500: cx 0.5, cy 0.5, aspectRatio 2, hw 1, hh 1.
            val cx: Float = relCropRect.centerX() / textureSize.getWidth()
            val cy: Float = relCropRect.centerY() / textureSize.getHeight()
            val aspectRatio: Float = textureSize.getWidth() / textureSize.getHeight()
            val hw: Float = relCropRect.getWidth() / textureSize.getWidth()
            val hh: Float = relCropRect.getHeight() / textureSize.getHeight()

            // An invalid texture marks the frame incomplete and clears textureRendered, so the
            // preview path waits for the next draw.
            if (!glTexture.isValid()) {
                flagAsIncomplete()
                textureRendered = false
            } else {
                // The fragment shader is taken from the texture before the program is bound.
                glProgramSticker.useFragmentShader(glTexture.getFragmentShader())

                with(glLayerRect) {
                    enable(glProgramSticker)
                    with(glProgramSticker) {
                        setTexture(glTexture)
                        setOpacity(settings.getOpacity())
                        setBackgroundColor(TextLayerRenderer.backgroundColor)
                        setAspectRatio(aspectRatio)
                        setTextureRange(cx, cy, hw, hh)
                    }
                    draw()
                    disable()
                }
            }
        }
        tmpPathBounds.recycle()
    }

    /**
     * Draws only in edit mode: the unrotated and rotated screen bounds, the screen vector and the
     * visible rect go to the snapping guides, then the handles are updated and drawn.
     */
    override fun onDrawUI(canvas: Canvas) {
        super.onDrawUI(canvas)

        if (settings.isInEditMode()) {
            val tmpPathBounds = PathBoundsPool.obtain()

            val screenBoundsNoRot = obtainSpriteScreenBounds(false)
            tmpPathBounds.recycleQueue().push(screenBoundsNoRot)
            tmpPathBounds.attach(screenBoundsNoRot)

            val screenBounds = obtainSpriteScreenBounds(true)
            tmpPathBounds.recycleQueue().push(screenBounds)
            tmpPathBounds.attach(screenBounds)

            val screenVector = obtainSpriteVector(imageToScreenUITransformation)
            tmpPathBounds.recycleQueue().push(screenVector)
            tmpPathBounds.attach(screenVector)

            val screenBoundsReference = showState.obtainVisibleRect()
            tmpPathBounds.recycleQueue().push(screenBoundsReference)
            tmpPathBounds.attach(screenBoundsReference)

            uiRenderer.draw(canvas, screenVector, screenBoundsNoRot, screenBounds, screenBoundsReference
            )

            tmpPathBounds.recycle()
            updateUIElements()
            overlayRenderer.draw(canvas)
        }
    }

    /**
     * Edit-mode gestures. All three vectors first take the current screen transformation, so
     * source/destination conversions follow the current zoom. Start events choose scale or drag
     * mode and apply initial snapping. Up events reset snapping. Move events either scale from the
     * handle or apply move/pinch/rotate, then write the result to the settings.
     */
    override fun onMotionEvent(event: TouchEvent) {
        val tmpPathBounds = PathBoundsPool.obtain()
        if (settings.isInEditMode()) {
            updateUIElements()
            // ==========================================================================
            spriteVector.updateTransformation(
                imageToScreenUITransformation,
                frameSize.width,
                frameSize.height
            )

            textVector.updateTransformation(
                imageToScreenUITransformation,
                frameSize.width,
                frameSize.height
            )

            touchVector.updateTransformation(
                imageToScreenUITransformation,
                frameSize.width,
                frameSize.height
            )

            // ==========================================================================

            val screenBounds = obtainSpriteScreenBounds()
            tmpPathBounds.recycleQueue().push(screenBounds)
            tmpPathBounds.attach(screenBounds)

            // ==========================================================================

            val transformationRect = showState.obtainStageRect(imageToScreenUITransformation, PathBounds.obtainIn(tmpPathBounds))

            if (event.isStart) {
                val config = settings
                // The settings at touch start become the base that every move event of this
                // gesture rebuilds from.
                spriteVector.setSource(config.getX(), config.getY(), config.getWidth(), config.getHeight(), config.getRotation())
                val firstTouch = event.screenEvent.getPosition(0)
                val touchReceiver = overlayRenderer.findTouchedElement(firstTouch)

                // Compared by identity against the handle type constant.
                if (touchReceiver != null && touchReceiver.getHandleType() === SpriteHandler.SCALE_HANDLE) {
                    isScaling = true
                    isTouching = true
                    val touchPoint = overlayRenderer.obtainTouchVector()
                    touchPoint.setSourcePosition(touchReceiver.x(), touchReceiver.y())
                    // The handle's screen position and the current width are kept as the reference
                    // for the scale gesture.
                    touchVector.updateDestination(touchPoint.getDestinationX(), touchPoint.getDestinationY())
                    touchPoint.recycle()
                    touchVector.setSourceSize(settings.getWidth())
                } else {
                    isScaling = false
                    isTouching = touchReceiver is DragElement
                }

                if (isTouching) {
                    dragX = spriteVector.getDestinationX()
                    dragY = spriteVector.getDestinationY()
                    // The gesture center is pinned at the sprite's screen position, so transform
                    // differences are measured around the text center.
                    event.screenEvent.setFixedCenterPoint(dragX, dragY)
                }

                val uiTouchPoint = event.screenEvent.obtainTransformDifference()
                tmpPathBounds.recycleQueue().push(uiTouchPoint)
                tmpPathBounds.attach(uiTouchPoint)
                val modelTouchPoint = uiTouchPoint

                // Initial snapping adjusts the start position and rotation; snapping state is then
                // reset for the gesture.
                spriteVector.updateDestination(
                    uiRenderer.snapInitialX(spriteVector.getDestinationX(), transformationRect, screenBounds),
                    uiRenderer.snapInitialY(spriteVector.getDestinationY(), transformationRect, screenBounds),
                    rotation = uiRenderer.snapInitialRotation(spriteVector.getDestinationRotation(), modelTouchPoint.angle))

                uiRenderer.resetSnapping()
            } else if (event.isUp) {
                uiRenderer.resetSnapping()
            } else {
                if (isTouching) {
                    event.screenEvent
                        .setFixedCenterPoint(dragX, dragY)
                }
                if (isScaling) {
                    val touchPointScale = event.screenEvent.obtainTransformDifference().also { uiTouchPoint ->
                        val scaleDist = touchVector.getDestinationSize() + TouchMath.distanceDelta(
                            uiTouchPoint,
                            touchVector.getDestinationX(),
                            touchVector.getDestinationY()
                        ) * 2f
                        // Lower bound: the font size in screen units, so font 60 at scale 500
                        // keeps the size at least 30.
                        val fontSize = textRenderer.getFontSize() * spriteVector.getDestinationScale() / 1000f
                        textVector.setDestinationSize(scaleDist.coerceAtLeast(fontSize))
                    }

                    // The width is stored first, then the font size is recomputed from it.
                    settings.setWidth(textVector.getSourceSize())
                    touchPointScale.recycle()
                    applyFixedFontSize()
                } else {
                    // Each move restarts from the start state in spriteVector and applies this
                    // event's difference: offset, scale of width and height, snapped rotation,
                    // snapped position, and a clamp into the stage rect.
                    textVector.setDestination(
                        spriteVector.getDestinationX(),
                        spriteVector.getDestinationY(),
                        spriteVector.getDestinationWidth(),
                        spriteVector.getDestinationHeight(),
                        spriteVector.getDestinationRotation()
                    )

                    val uiTouchPoint = event.screenEvent.obtainTransformDifference()
                    tmpPathBounds.recycleQueue().push(uiTouchPoint)
                    tmpPathBounds.attach(uiTouchPoint)

                    textVector.offsetDestinationPosition(uiTouchPoint.xDiff, uiTouchPoint.yDiff)
                    textVector.setDestinationWidth(textVector.getDestinationWidth() * uiTouchPoint.scale)
                    textVector.setDestinationHeight(textVector.getDestinationHeight() * uiTouchPoint.scale)
                    textVector.setDestinationRotation(uiRenderer.snapRotation(textVector.getDestinationRotation() + uiTouchPoint.angleDiff, uiTouchPoint.angle, event.pointerCount > 1 || isTouching))
                    textVector.setDestinationPosition(uiRenderer.snapX(textVector.getDestinationX(), transformationRect, screenBounds), uiRenderer.snapY(textVector.getDestinationY(), transformationRect, screenBounds))
                    // Clamping keeps the center inside the stage rect; with a left edge of 0, x =
                    // -20 becomes 0.
                    textVector.setDestinationPosition(FloatMath.clamp(textVector.getDestinationX(), transformationRect.getLeft(), transformationRect.getRight()), FloatMath.clamp(textVector.getDestinationY(), transformationRect.getTop(), transformationRect.getBottom()))

                    val config = settings

                    config.setTransform(
                        textVector.getSourceX(),
                        textVector.getSourceY(),
                        textVector.getSourceRotation(),
                        textVector.getSourceWidth(),
                        textVector.getSourceHeight()
                    )


                    // A snap offset shifts the start state, and later moves build on it.
                    if (uiRenderer.isSnapped()) {
                        spriteVector.offsetDestinationPosition(uiRenderer.getSnapOffsetX(), uiRenderer.getSnapOffsetY())
                    }
                }
            }
            // Every edit-mode event ends with a render.
            render()
        }
        tmpPathBounds.recycle()
    }

    /**
     * Updates the overlay handles to the current screen transform, the sprite's stage position and
     * source rotation, and the on-screen width and height of the sprite rect.
     */
    private fun updateUIElements() {
        obtainSpriteDestinationRect(imageToScreenUITransformation)

        val spriteVector = Observer.POOL.obtain()
        spriteVector.updateTransformation(
            imageToScreenUITransformation,
            frameSize.width,
            frameSize.height
        )
        spriteVector.setSource(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.getRotation())

        val unchangeableWorldMatrix = PathBounds.obtain()
        overlayRenderer.setTransformation(imageToScreenUITransformation)

        overlayRenderer.setPosition(spriteVector.getStageX(), spriteVector.getStageY())
        overlayRenderer.setRotation(spriteVector.getSourceRotation())

        unchangeableWorldMatrix.recycle()

        val wr = obtainSpriteDestinationRect(imageToScreenUITransformation)

        overlayRenderer.setSize(wr.width(), wr.height())

        wr.recycle()
        spriteVector.recycle()
    }

    /**
     * Resets the busy flag and last size as glSetup does, so the next refresh queues a draw, then
     * renders.
     */
    override fun onRebound() {
        super.onRebound()
        textureBusy = false
        lastRenderSize[0] = 0
        lastRenderSize[1] = 0
        render()
    }

    /**
     * Ignored before setup. Config, bounding box and revert events rebuild the texture; position,
     * placement, color filter and edit mode changes only re-render.
     */
    override fun onStateChangeEvent(event: String) {
        if (isSetupDone) {
            when (event) {
                "TextLayerSettings.CONFIG" -> refreshTexture()
                "TextLayerSettings.BOUNDING_BOX",
                "TextLayerSettings.STATE_REVERTED" -> {
                    refreshTexture()
                }
                "TextLayerSettings.SpriteLayer.POSITION",
                "TextLayerSettings.SpriteLayer.PLACEMENT_INVALID",
                "TextLayerSettings.SpriteLayer.COLOR_FILTER",
                "TextLayerSettings.EDIT_MODE" -> {
                    render()
                }
            }
        }
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Posted by fontLoadTask to run refreshTexture on the main thread.
     */
    inner class RefreshTextureTask : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            refreshTexture()
        }
    }

    override fun setImageRect(rect: Rect) {
        // The screen transformation is renewed, the frame size is marked for reload, and the text
        // is laid out again from scratch.
        imageToScreenUITransformation = showState.obtainImageTransformation()
        needsReset = true
        loadText()
    }

    // ====================================================================================================
    // ====================================================================================================
    // STATIC
    // ====================================================================================================
    // ====================================================================================================
    /** Also the text layers' snapping settings; their rotation snap points are [defaultAngleSteps]. */
    companion object : SpriteSnapping() {
        /**
         * Downscale factor of the stroke bitmap in drawText; the erasing stroke width is twice
         * this value.
         */
        private const val STROKE_ENCODE_DEVICE = 4f

        /**
         * Prefix of the render thread name.
         */
        private const val POOL_NAME = "TextRenderer"

        /**
         * The Color in which the background of the text gets drawn.
         * The color is set as a [FloatArray] where each value is in range from 0.0 to 1.0.
         */
        @JvmField
        var backgroundColor = floatArrayOf(0x18 / 255f, 0x18 / 255f, 0x18 / 255f, 1f)

        /**
         * Passed to the text drawer when the text or typeface changes; if set, the text size is fitted afterwards.
         */
        @JvmField
        var useQualityText = true

        /**
         * Passed to the [SpriteRenderer].
         */
        @JvmField
        var defaultStrokeWidth = 10f

        /**
         * Enables the stroke rendering for texts that need it.
         */
        @JvmField
        var strokeEnabled = false

        /**
         * Padding passed to the [SpriteRenderer].
         */
        @JvmField
        var paddingLeft = .05f

        /**
         * Padding passed to the [SpriteRenderer].
         */
        @JvmField
        var paddingTop = .05f

        /**
         * Padding passed to the [SpriteRenderer].
         */
        @JvmField
        var paddingRight = .05f

        /**
         * Padding passed to the [SpriteRenderer].
         */
        @JvmField
        var paddingBottom = .05f

        /**
         * Passed to the [SpriteRenderer].
         */
        @JvmField
        var defaultItalic = true

        /**
         * Passed to the [SpriteRenderer].
         */
        @JvmField
        var defaultBold = true

        /**
         * Defines the rotation steps that would be done during rotation.
         */
        @JvmField
        var rotationSteps = floatArrayOf(0f, 90f, 180f, 270f, 360f)

        /**
         * Defines the angle steps to be used on rotation.
         */
        @JvmField
        var angleSteps = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)

        /**
         * Initially the same array as [angleSteps]; passed to the [SpriteRenderer].
         */
        @JvmField
        var defaultAngleSteps = angleSteps
    }

    /**
     * Draws the text into the texture on a background thread
     */
    private class TextDrawTask(name: String, val owner: TextLayerRenderer) : ThreadUtils.SequencedThreadRunnable(name) {
        /**
         * Runs under renderLock. After setup it draws a snapshot of the text into glTexture at
         * renderSize, scaled so the text bounds fill the texture. The finally block clears the
         * busy flag, posts renderTask and unlocks on every path, including the early return and
         * the not-set-up case.
         */
        override fun run() {
            val lock = owner.renderLock
            lock.lock()
            try {

                if (owner.isSetupDone) {
                    val snapshot = owner.textRenderer.threadSafe().obtainSnapshot()

                    val drawableRect = snapshot.obtainRealRectWithBounds()
                    // renderSize normally already holds 128..2048 from requestTextureSize; this
                    // clamp bounds it again at 1..2048.
                    val drawWidth = MathUtils.clamp(owner.renderSize[0], 1, 2048)
                    val drawHeight = MathUtils.clamp(owner.renderSize[1], 1, 2048)

                    if (drawWidth < 1 || drawHeight < 1) {
                        drawableRect.recycle()
                        return
                    }

                    val textCanvas = owner.glTexture
                    textCanvas.setSize(
                        drawWidth,
                        drawHeight
                    )

                    val canvas = textCanvas.lockCanvas()
                    if (canvas != null) {
                        try {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                            // Scales each axis on its own so the bounds fill the texture; a 1024 x
                            // 256 text rect into 512 x 128 gives 0.5 on both axes.
                            canvas.scale(
                                drawWidth / drawableRect.width(),
                                drawHeight / drawableRect.height()
                            )

                            //draw the text on the canvas created for the text texture
                            owner.drawText(canvas, owner.settings.getConfig(), snapshot)
                        } finally {
                            textCanvas.unlockCanvas()
                        }
                    }

                    // Lets the preview path of onDrawLayer start compositing this texture.
                    owner.textureRendered = true
                    drawableRect.recycle()
                }
            } finally {
                // Always runs, so a refresh deferred while this draw was busy is replayed by
                // renderTask.
                owner.textureBusy = false
                owner.renderTask.post()
                lock.unlock()
            }
        }
    }
}
