// Stand-in for the OpenGL renderer's full-stage quad (StageShape): binding and unbinding a program do nothing.
package ly.img.android.opengl.canvas

import programs.GlProgram

class StageShape(isStatic: Boolean) {
    fun bind(program: GlProgram) {}

    fun unbind() {}

    companion object {
        /** Would upload [quadCoords] as the stage quad of [width] x [height]. */
        @JvmStatic
        fun setupQuad(quadCoords: FloatArray, width: Float, height: Float) {}
    }
}
