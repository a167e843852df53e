// Stand-in for the OpenGL renderer's scissor box (GLScissor): keeps the clip rect; enabling and disabling it do nothing.
package ly.img.android.opengl.canvas

import geometry.PathBounds

class GLScissor {
    private val rect = PathBounds.permanent()

    fun set(bounds: PathBounds, region: PathBounds): GLScissor {
        rect.set(bounds)
        return this
    }

    fun enable() {}

    fun disable() {}
}
