/*
 * Draws a 512×512 preview texture as an OpenGL layer fitted and centered inside the current crop
 * rectangle, and takes no touch input. glSetup creates the scissor, shape, texture and program,
 * then uploads the preview bitmap into the texture. Each onDrawLayer computes the crop rect for
 * the request, scissors to it, places the preview quad inside it and draws it with the shape
 * program.
 */
package ly.img.android.lannovo.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import geometry.Matrix
import geometry.PathBounds
import ly.img.android.opengl.canvas.GLScissor
import ly.img.android.opengl.canvas.LayerShape
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.lannovo.backend.layer.base.BaseLayer
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.TouchEvent
import programs.ShapeProgram
import rendering.RenderRequest
import app.gif.Texture
import util.AndroidUtils

@SuppressLint("ViewConstructor")
class ContextRectLayer(stateHandler: StateHandler) : BaseLayer(stateHandler) {
    private lateinit var layerShape: LayerShape
    private lateinit var scissor: GLScissor
    private lateinit var texture: Texture
    private lateinit var programLayerDraw: ShapeProgram

    private val unitQuadCoords = floatArrayOf(
        0f, 0f,
        0f, 1f,
        1f, 0f,
        1f, 1f
    )

    private val layerCoords = FloatArray(8)
    private val contextCoords = FloatArray(8)

    private val imageRect = Rect()
    private val contextRectF = RectF()

    private var transformSettings: TransformSettings =
        stateHandler.getStateModel(TransformSettings::class.java)

    /**
     * Marks the layer as not drawing UI.
     */
    init {
        setWillDrawUi(false)
    }

    /**
     * Creates a new 512×512 ARGB bitmap, passes it through drawBitmapInRect with matching bounds,
     * recycles the pooled bounds and uploads the result; the texture must already exist, which
     * glSetup ensures by creating it first.
     */
    private fun uploadPreviewBitmap() {
        val PREVIEW_RES = 512
        val bounds = PathBounds.obtain(0, 0, PREVIEW_RES, PREVIEW_RES)
        AndroidUtils.drawBitmapInRect(
            Bitmap.createBitmap(PREVIEW_RES, PREVIEW_RES, Bitmap.Config.ARGB_8888),
            bounds,
            0f,
            0f
        ).also {
            bounds.recycle()
        }.let(texture::upload)
    }

    /**
     * Returning false leaves clicks unconsumed by this layer.
     */
    override fun doRespondOnClick(event: TouchEvent): Boolean = false


    /**
     * Builds a rect from the 512×512 preview size and the context rect's size, centered on the
     * context rect's center; the result comes from a pool, so callers recycle it.
     */
    fun computeCenteredRect(contextRect: RectF): PathBounds {
        return PathBounds.generateCenteredRect(
            PathBounds.obtainEmpty(),
            512.0,
            512.0,
            contextRect.width(),
            contextRect.height(),
            false
        ).centerAt(contextRect.centerX(), contextRect.centerY())
    }


    /**
     * Always reports success; the texture is created before uploadPreviewBitmap because the upload
     * writes into it.
     */
    override fun glSetup(): Boolean {

        scissor = GLScissor()


        layerShape = LayerShape(StageShape.fullCoords, false)

        texture = Texture().apply {
            setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }
        uploadPreviewBitmap()

        programLayerDraw = ShapeProgram()
        return true
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun onDrawLayer(requested: RenderRequest) {
        // The crop rect is recomputed for each request, so the preview follows crop and view
        // changes.
        val cropBounds = transformSettings.obtainCropRect(requested.getTransformation())
        val region = requested.getRegion()
        scissor
            .set(cropBounds, region)
            .enable()


        // The centered rect's corners are written into contextCoords, and both pooled rects are
        // recycled once their values are copied out.
        computeCenteredRect(cropBounds).also { centeredRect ->
            centeredRect.fillCornerPoints(contextCoords)
        }.recycle()
        cropBounds.recycle()

        Matrix.obtain().also { matrix ->
            requested.getTransformation()
            matrix.mapPoints(contextCoords)
        }.recycle()

        // layerCoords receives a copy so both coordinate arrays start with the same corners before
        // being handed to the stage and layer shapes.
        System.arraycopy(contextCoords, 0, layerCoords, 0, 8)
        StageShape.updateQuad(contextCoords, requested.getRegion())
        StageShape.setCoords(layerCoords, requested.getRegion())
        layerShape.setCoords(layerCoords, unitQuadCoords, contextCoords)


        // The quad is drawn as a 4-vertex triangle strip, and the scissor set above limits it to
        // the crop rect.
        layerShape.bind(programLayerDraw)
        programLayerDraw.setTexture(texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        layerShape.unbind()

        scissor.disable()
    }

    override fun onMotionEvent(event: TouchEvent) {

    }

    override fun render() {
        super.render()
    }


    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        contextRectF.set(rect)
    }
}
