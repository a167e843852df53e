// Stand-in for the OpenGL quad of a layer placed in the stage (LayerShape): keeps its coordinates, draws nothing.
package ly.img.android.opengl.canvas

import programs.GlProgram

class LayerShape(private val stageCoords: FloatArray, isStatic: Boolean) {
    private val shapeCoords = FloatArray(8)

    fun setCoords(shape: FloatArray, texture: FloatArray, context: FloatArray) {
        shape.copyInto(shapeCoords)
    }

    fun bind(program: GlProgram) {}

    fun unbind() {}
}
