// Stand-in for the OpenGL renderer's GlOperator (base of everything that owns GL objects): keeps the life-cycle hooks, holds no GL state.
package ly.img.android.opengl.canvas

abstract class GlOperator {
    /** Called when the operator is bound to a new GL context. */
    open fun onRebound() {}

    /** Called when the GL objects of the operator are released. */
    open fun onRelease() {}

    /** Releases the GL objects of this operator; the renderer calls it on the GL thread. */
    fun releaseGlContext() {
        onRelease()
    }
}
