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

        /** The corners of the whole stage in GL coordinates. */
        @JvmField
        val fullCoords = floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f)

        /** Would map [coords] (region pixels) into the quad of [region]. */
        @JvmStatic
        fun updateQuad(coords: FloatArray, region: geometry.PathBounds) {}

        /** Would map [coords] (region pixels) into stage coordinates of [region]. */
        @JvmStatic
        fun setCoords(coords: FloatArray, region: geometry.PathBounds) {}
    }
}
