package ly.img.android.lannovo.backend.model.state

import android.graphics.Rect
import android.graphics.RectF
import geometry.PathBounds
import ly.img.android.lannovo.backend.model.state.manager.ImglyState
import ly.img.android.lannovo.backend.views.ImageGlSurfaceView

/**
 * What the editor shows. The calls below are run by app.callbacks.ShowStateCalls.
 */
open class EditorShowState : ImglyState() {

    private val stage = Rect()
    private var glSurfaceView: ImageGlSurfaceView? = null

    /** Set where the edit holds transparent pixels that a JPEG would lose. */
    var pngFormatRequired = false

    val stageWidth: Int
        get() = stage.width()
    val stageHeight: Int
        get() = stage.height()

    /** The area the image is shown in, in view pixels. */
    fun setViewport(left: Int, top: Int, right: Int, bottom: Int) {
        stage.set(left, top, right, bottom)
    }

    /** Sets [rect] to the part of the image that is shown: the crop area, in image pixels. */
    fun getVisibleRect(rect: PathBounds): PathBounds = getStateModel(TransformSettings::class.java).transformRect(rect)

    /** The whole image, in image pixels. */
    val imageRect: Rect
        get() = getStateModel(LoadState::class.java).imageSize.let { Rect(0, 0, it.width, it.height) }

    /** Sets [bounds] to the image mapped by [matrix] (e.g. into view pixels) and returns it. */
    fun mapBounds(matrix: android.graphics.Matrix, bounds: PathBounds): PathBounds {
        bounds.set(RectF(imageRect))
        matrix.mapRect(bounds)
        return bounds
    }

    fun requiresPngFormat(): Boolean = pngFormatRequired

    /** Image pixels to view pixels: the visible part of the image fitted into the stage and centred (a new matrix). */
    fun obtainImageTransformation(): geometry.Matrix {
        val matrix = geometry.Matrix.obtain()
        if (stage.isEmpty) return matrix
        val visible = getVisibleRect(PathBounds.obtain())
        if (!visible.isEmpty) matrix.setRectToRect(visible, RectF(stage), android.graphics.Matrix.ScaleToFit.CENTER)
        visible.recycle()
        return matrix
    }

    /** The visible part of the image (image pixels) mapped by [transformation]: where it lies on the stage. */
    fun obtainStageRect(transformation: android.graphics.Matrix, rect: PathBounds): PathBounds {
        getVisibleRect(rect)
        transformation.mapRect(rect)
        return rect
    }

    /** Where the visible part of the image lies in the view, view pixels. */
    fun obtainVisibleRect(): PathBounds {
        val transformation = obtainImageTransformation()
        val rect = obtainStageRect(transformation, PathBounds.obtain())
        transformation.recycle()
        return rect
    }

    /** False while a gesture changes what is shown (e.g. the frame layer moving the crop). */
    private var showing = true

    fun isShowing(): Boolean = showing

    fun setShowing(showing: Boolean) {
        this.showing = showing
        requestRedraw()
    }

    /** Shows [rect] (image pixels) as the crop; [animated] is not drawn by the preview here. */
    fun setCropRect(rect: PathBounds, animated: Boolean) {
        getStateModel(TransformSettings::class.java).cropRect = rect
        requestRedraw()
    }

    private val redrawViews = java.util.concurrent.CopyOnWriteArraySet<android.view.View>()

    /** [view] draws the preview (the image, the layers and their UI) and is invalidated by [requestRedraw]. */
    fun addPreviewView(view: android.view.View) {
        redrawViews.add(view)
    }

    fun removePreviewView(view: android.view.View) {
        redrawViews.remove(view)
    }

    /** Asks the preview to draw again: the image, the layers and their UI. */
    fun requestRedraw() {
        for (view in redrawViews) view.postInvalidate()
    }

    /** The preview surface showing the edit, null when none is attached (headless export). */
    fun getGlSurfaceView(): ImageGlSurfaceView? = glSurfaceView

    fun setGlSurfaceView(view: ImageGlSurfaceView?) {
        glSurfaceView = view
    }

    /** The editor screen opened for a new session ("EditorShowState.EDITOR_OPENED"). */
    fun notifyEditorOpened() = dispatchEvent("EditorShowState.EDITOR_OPENED")

    /** The editor is about to close with its result ("EditorShowState.EDITOR_CLOSED"). */
    fun notifyEditorClosed() = dispatchEvent("EditorShowState.EDITOR_CLOSED")

    /** The transformation was reverted ("TransformSettings.STATE_REVERTED"). */
    open fun onTransformationReverted() {}

    /** The transformation was rotated or flipped. */
    open fun onTransformationChanged(transformSettings: TransformSettings) {}

    /** The view size or the source info changed. */
    open fun onSizeChanged(loadState: LoadState) {}

    companion object {
        /** Gestures the preview allows, as bits; 2 is zooming. */
        @JvmField
        var gestureFlags = 7
    }
}
