// Stand-in for the OpenGL renderer of a UI texture view (EGL surface of the view, buffer swap): ready while its view
// is attached; updating, flushing and releasing do nothing.
package ly.img.android.opengl.egl

import android.view.View

open class Renderer {
    var view: View? = null

    val isReady: Boolean
        get() = view?.isAttachedToWindow == true

    fun update() {}

    fun flush() {}

    fun release() {}
}
