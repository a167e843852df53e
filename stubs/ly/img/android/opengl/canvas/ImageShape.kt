// Stand-in for the OpenGL renderer's ImageShape (a textured quad): keeps the shape rect; enabling and drawing do nothing.
package ly.img.android.opengl.canvas

import geometry.PathBounds
import programs.GlProgram

open class ImageShape() {
    constructor(isStatic: Boolean) : this()

    private val shape = PathBounds.permanent()

    fun setShape(rect: PathBounds, transformation: android.graphics.Matrix?, context: PathBounds) {
        shape.set(rect)
    }

    fun enable(program: GlProgram) {}

    fun draw() {}

    fun disable() {}
}
