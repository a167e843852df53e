/*
 * A GL surface view that listens to its own surface: rendering is enabled when the surface is
 * created, and an atomic flag records whether it is destroyed. pauseRendering turns rendering off
 * and, while willDrawUi is true, asks showState for a redraw.
 */
package ly.img.android.lannovo.backend.views.abstracts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.egl.GLSurfaceView

abstract class AbstractSurfaceView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GLSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Set to false in surfaceCreated and to true in surfaceDestroyed.
     */
    private val destroyed = AtomicBoolean(false)

    protected var willDrawUi = true

    init {
        uiDensity = resources.displayMetrics.density

        // Without this the view is treated as not drawing itself and onDraw is skipped.
        setWillNotDraw(false)
        // Registration is what makes the surface callbacks below run.
        holder.addCallback(this)
    }

    fun refreshShowState() {
        showState.requestRedraw()
    }

    @SuppressLint("WrongThread")
    fun pauseRendering() {
        super.setRenderingEnabled(false)
        if (willDrawUi)
            refreshShowState()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        destroyed.set(false)
        setRenderingEnabled(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        destroyed.set(true)
    }
}
