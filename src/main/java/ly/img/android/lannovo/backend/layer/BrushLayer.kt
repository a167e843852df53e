/*
 * Renders a brush painting as an OpenGL layer over the image and feeds touch strokes into it.
 * Touch points are mapped into image-relative coordinates and appended to the Painting, and its
 * listener callbacks trigger render(). onDrawLayer then replays paint chunks into an offscreen
 * chunk texture and composites each finished chunk into an accumulated frame-buffer texture. Work
 * per frame is limited by a capacity counter starting at maxChunkSize, so a long painting is drawn
 * over several frames, with chunkIndex and chunkOffset carrying progress between them.
 * setImageRect must give a non-empty rect before glSetup succeeds and before touches arrive.
 */
package ly.img.android.lannovo.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.widget.Toast
import drawing.PaintChunkDrawer
import geometry.Matrix
import geometry.PathBounds
import geometry.RectUtils
import gl.GlUtils
import ly.img.android.opengl.canvas.GLScissor
import ly.img.android.opengl.canvas.ImageShape
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.lannovo.backend.layer.base.BaseLayer
import ly.img.android.lannovo.backend.model.state.BrushSettings
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.RelativeContext
import ly.img.android.lannovo.utils.TouchEvent
import paint.PaintChunk
import brush.Painting
import programs.ShapeProgram
import rendering.RenderRequest
import resources.BrushStrings
import app.gif.CopyTexture
import app.gif.GlTexture
import app.gif.Texture
import appcontext.ContextHolder
import kotlin.math.roundToInt

open class BrushLayer(
    stateHandler: StateHandler,
    private val brushSettings: BrushSettings
) : BaseLayer(stateHandler), Painting.Listener {

    /**
     * Looked up lazily, so the state model is fetched on first use rather than during
     * construction.
     */
    private val transformSettings: TransformSettings by lazy {
        this.stateHandler.getStateModel(TransformSettings::class.java)
    }
    /**
     * Set by setImageRect and used by onMotionEvent to map touch points, so setImageRect must run
     * before any touch reaches this layer.
     */
    private lateinit var relativeImageContext: RelativeContext
    /**
     * Built in glSetup from the image rect scaled to the buffer size; chunks are prepared against
     * it.
     */
    private lateinit var relativeBufferContext: RelativeContext

    private lateinit var shapeDrawProgram: ShapeProgram

    private lateinit var sourceTexture: Texture

    /**
     * frameBufferTexture accumulates every fully drawn chunk; chunkBufferTexture holds the chunk
     * currently in progress, which may be only partly drawn.
     */
    private lateinit var frameBufferTexture: CopyTexture
    private lateinit var chunkBufferTexture: CopyTexture

    private lateinit var imageShape: ImageShape
    private lateinit var stageShape: StageShape
    private lateinit var glDrawScissor: GLScissor
    private lateinit var glDisplayScissor: GLScissor
    private lateinit var paintChunkDrawer: PaintChunkDrawer

    /**
     * Zero-sized until setImageRect, and glSetup refuses to run while it is empty.
     */
    private val imageRect = RectUtils.createRect(0, 0, 0, 0)

    /**
     * Progress within the current chunk as returned by the drawer; 0 means the chunk has not
     * started, which also decides whether the chunk buffer is cleared.
     */
    private var chunkOffset = 0f
    private var chunkIndex: Int = 0
    /**
     * When true, the next draw clears the frame buffer and replays the chunks from the first one.
     */
    private var chunksDirty: Boolean = false
    private var drawnCount: Int = 0

    private val touchPoint = floatArrayOf(0f, 0f)

    private var isSetUp = false
    private var toastShown = false

    private val isBrushEnabled: Boolean
        get() {
            return true
        }

    protected val painting: Painting
        get() {
            return brushSettings.painting
        }

    private var lastChunkIndex = 0

    /**
     * The chunk list is read under its lock; an empty painting leaves lastChunkIndex at -1.
     */
    init {
        chunksDirty = true
        painting.paintChunks.lock()
        lastChunkIndex = painting.paintChunks.size() - 1
        painting.paintChunks.unlock()
    }


    override fun onChunkAdded(painting: Painting, newChunk: PaintChunk) {
        render()
    }

    /**
     * If chunks were removed so that the count no longer exceeds chunkIndex, earlier progress is
     * stale and everything is replayed; for example chunkIndex 5 with 3 chunks forces a replay.
     */
    override fun onPaintingChanged(painting: Painting) {
        val chunks = painting.paintChunks
        chunks.lock()
        val size = try {
            chunks.size()
        } finally {
            chunks.unlock()
        }
        if (size <= chunkIndex) {
            chunksDirty = true
        }
        render()
    }

    override fun onPaintingUpdated(painting: Painting) {
        render()
    }

    /**
     * Any removal invalidates the composited frame buffer, so the painting is replayed from the
     * start.
     */
    override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {
        chunksDirty = true
        render()
    }

    override fun equals(other: Any?): Boolean {
        return !(other == null || javaClass != other.javaClass)
    }


    /**
     * Returns false without creating any GL objects while the image rect is empty; otherwise
     * builds the buffers and resets progress so the first draw replays from chunk 0.
     */
    override fun glSetup(): Boolean {
        if (imageRect.isEmpty) {
            return false
        }

        chunksDirty = true
        chunkIndex = 0

        glDrawScissor = GLScissor()
        glDisplayScissor = GLScissor()

        shapeDrawProgram = ShapeProgram()

        sourceTexture = Texture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        val widthDelta = imageRect.width()
        // Columns needed to round the width up to a multiple of 8: width 1001 gives (8 - 1) % 8 =
        // 7, width 1000 gives (8 - 0) % 8 = 0.
        paddedWidth = (8 - widthDelta % 8) % 8

        val width_height = imageRect.width().toFloat() / imageRect.height()

        var maxWidth = imageRect.width()
        var maxHeight = imageRect.height()

        // Clamps the buffer to the GL maximum texture size, capped at 4096, keeping the aspect
        // ratio; for example a 10000×5000 image on a device limit of 8192 becomes 4096×2048.
        if (maxWidth > GlTexture.maxTextureSize()) {
            maxWidth = GlTexture.maxTextureSize().coerceAtMost(4096)
            maxHeight = (maxWidth / width_height).roundToInt()
        }
        if (maxHeight > GlTexture.maxTextureSize()) {
            maxHeight = GlTexture.maxTextureSize().coerceAtMost(4096)
            maxWidth = (maxHeight * width_height).roundToInt()
        }

        // Scales the image rect by the same factor as the buffer width, so chunk coordinates land
        // in buffer space.
        val bounds = PathBounds.obtain(imageRect)
        bounds.scaleSize(maxWidth.toFloat() / imageRect.width())
        val targetRect = bounds.toRect()
        bounds.recycle()

        relativeBufferContext = RelativeContext(targetRect)

        frameBufferTexture = CopyTexture(maxWidth, maxHeight).apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        chunkBufferTexture = CopyTexture(maxWidth, maxHeight).apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        val roundedWidth = imageRect.width() + (8 - imageRect.width() % 8) % 8

        // For width 1001, ratio is 1008 / 1001, about 1.007; the matrix below is set from a point
        // mapping between a quad stretched horizontally by this ratio and the unit quad.
        val ratio = roundedWidth.toFloat() / imageRect.width()
        val quadCoords = floatArrayOf(0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f)

        StageShape.setupQuad(quadCoords, 1f, 1f)
        permanentMatrix.setPointMapping(
            floatArrayOf(
                0f, 0f, 0f, 1f,
                ratio, 0f, ratio, 1f
            ),
            quadCoords
        )

        paintChunkDrawer = PaintChunkDrawer().apply {
            setup()
        }
        imageShape = ImageShape(false)
        stageShape = StageShape(true)

        isSetUp = true
        return true
    }

    open fun refresh() {
        render()
    }

    private var paddedWidth = 0

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)

        painting.addListener(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeListener(this)

        super.onDetachedFromUI(stateHandler)
    }

    /**
     * One-element array so the drawer can decrease the remaining capacity in place across calls.
     */
    private val remainingCapacity = intArrayOf(maxChunkSize)

    override fun onDrawLayer(requested: RenderRequest) {
        glDrawScissor.enable()
        var incomplete = false

        painting.paintChunks.lock().also { chunks ->
            try {
                // A dirty state clears the frame buffer with an empty recording pass and resets
                // chunkIndex to 0; with no chunks the min gives -1, which the max brings back to
                // 0.
                if (chunksDirty) {
                    chunkOffset = 0f
                    try {
                        frameBufferTexture.startRecording(true, 0)

                        chunkIndex = Math.min(chunkIndex, chunks.size() - 1)
                        while (chunkIndex > 0) {
                            chunkIndex--
                        }

                        chunkIndex = Math.max(chunkIndex, 0)

                        chunksDirty = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecording()
                    }
                }

                // The capacity is reset every frame, so each frame draws at most maxChunkSize
                // units.
                remainingCapacity[0] = maxChunkSize

                while (chunkIndex < chunks.size()) {
                    val chunk = chunks.get(chunkIndex)

                    paintChunkDrawer.prepare(chunk, relativeBufferContext)

                    // The chunk buffer is cleared only when a chunk starts fresh, so a partly
                    // drawn chunk continues on top of its earlier progress.
                    chunkBufferTexture.startRecording(chunkOffset == 0f, 0)

                    chunkOffset = paintChunkDrawer.draw(permanentMatrix, chunkOffset, remainingCapacity)
                    // Stops when the capacity went negative or this is the last chunk; in both
                    // cases the chunk stays in the chunk buffer rather than being composited, and
                    // the overlay below shows it while chunkOffset is non-zero.
                    if (remainingCapacity[0] < 0 || chunkIndex >= chunks.size() - 1) {
                        drawnCount += maxChunkSize - remainingCapacity[0]
                        incomplete = remainingCapacity[0] < 0
                        chunkBufferTexture.stopRecording()
                        break
                    }

                    // A finished, non-final chunk advances the index and is composited from the
                    // chunk buffer into the frame buffer with a full-stage quad.
                    chunkIndex++
                    chunkOffset = 0f
                    drawnCount += maxChunkSize - remainingCapacity[0]
                    chunkBufferTexture.stopRecording()

                    try {
                        frameBufferTexture.startRecording(false, 0)

                        stageShape.bind(paintChunkDrawer.getProgram(chunkBufferTexture))
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.unbind()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        frameBufferTexture.stopRecording()
                    }
                }

                // The on-screen image shape is widened by paddedWidth so it matches the width
                // rounded up to a multiple of 8.
                PathBounds.obtain(imageRect).also {
                    it.setRight(it.getRight() + paddedWidth)
                    imageShape.setShape(it, requested.getTransformation(), requested.getRegion())
                }.recycle()

                // Display output is clipped to the crop rect in the requested region; the pooled
                // rect is recycled right after.
                transformSettings.computeCropRect(requested.getTransformation()).also {
                    glDisplayScissor.set(it, requested.getRegion())
                }.recycle()

                glDisplayScissor.enable()
                GlUtils.logState()

                imageShape.enable(shapeDrawProgram)
                shapeDrawProgram.texture = frameBufferTexture
                imageShape.draw()
                imageShape.disable()

                // Overlay the partly drawn chunk.
                if (chunkOffset != 0f) {
                    imageShape.enable(paintChunkDrawer.getProgram(chunkBufferTexture))
                    imageShape.draw()
                    imageShape.disable()
                }

                glDisplayScissor.disable()

            } finally {
                chunks.unlock()
            }
        }

        // When the capacity ran out, the frame is marked incomplete and another render is
        // requested, so drawing resumes from chunkIndex and chunkOffset.
        if (incomplete) {
            flagAsIncomplete()
            render()
        }

        glDisplayScissor.disable()
    }

    /**
     * A down event starts a new stroke with the current brush info; while dragging, each event's
     * points are mapped to image-relative coordinates and added, and an up event ends the drag,
     * refreshing when the stroke is complete.
     */
    override fun onMotionEvent(event: TouchEvent) {
        if (!brushSettings.isAvailable) {
            return
        }

        if (event.isDown) {
            if (!isBrushEnabled) {
                if (!toastShown) {
                    Toast.makeText(ContextHolder.getContext(), BrushStrings.brushError, Toast.LENGTH_SHORT).show()

                    toastShown = true
                }
                return
            }
            toastShown = false

            painting.beginStroke()

            painting.setupBrush(brushSettings.createBrushInfo())
            isDragging = true
        }


        if (!toastShown && isDragging) {
            val points = event.getPoints(touchPoint)
            val mappedPoints = relativeImageContext.mapPoints(points)
            painting.addPoint(mappedPoints)
            if (event.isUp) {
                if (painting.isStrokeComplete) {
                    refresh()
                }
                isDragging = false
            }
            render()
        }
    }

    private var isDragging = false


    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Stores the mapping context for touches and the rect that glSetup sizes its buffers from.
     */
    override fun setImageRect(rect: Rect) {
        relativeImageContext = RelativeContext(rect)
        imageRect.set(rect)
        render()
    }

    companion object {

        /**
         * Shared by every instance: the per-frame capacity and the matrix that each glSetup
         * rewrites.
         */
        private var maxChunkSize = 5000

        private val permanentMatrix: Matrix = Matrix.permanent()
    }
}
