// Stand-in for the OpenGL renderer's GlObject (base of an object owning GL resources): keeps the release life cycle, holds no GL state.
package ly.img.android.opengl.canvas

abstract class GlObject {
    private var released = false

    /** Called once when the GL resources of this object are released. */
    protected open fun onRelease() {}

    fun releaseGlContext() {
        if (released) return
        released = true
        onRelease()
    }

    /** Frees the GL resources ([now]: at once, else when the GL thread gets to it; the stand-in frees at once). */
    fun freeUp(@Suppress("UNUSED_PARAMETER") now: Boolean) = releaseGlContext()
}
