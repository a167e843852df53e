// Stand-in for the OpenGL surface view base (an EGL surface with a render thread): a plain SurfaceView that draws
// its frames in onDraw on the view's Canvas, so what the preview draws reaches the screen under Robolectric.
package ly.img.android.opengl.egl

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.SurfaceView
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.opengl.canvas.GlSurfaceCanvas

open class GLSurfaceView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : SurfaceView(context, attrs, defStyleAttr) {
    var uiDensity = 1f

    val showState: EditorShowState by lazy { StateHandler.fromContext(context)[EditorShowState::class] }

    var isRenderingEnabled = false
        private set

    /** Draws a frame; the GL programs of the layers draw onto its Canvas (GlSurfaceCanvas) while it is drawn. */
    override fun draw(canvas: Canvas) {
        if (isInEditMode) return super.draw(canvas)
        val transformation = showState.obtainImageTransformation()
        GlSurfaceCanvas.regionToView.set(transformation)
        transformation.recycle()
        GlSurfaceCanvas.canvas = canvas
        try {
            super.draw(canvas)
        } finally {
            GlSurfaceCanvas.canvas = null
        }
    }

    /** Starts or stops drawing frames; a started surface draws a frame. */
    open fun setRenderingEnabled(enabled: Boolean) {
        isRenderingEnabled = enabled
        if (enabled) postInvalidate()
    }
}
