// Stand-in for the OpenGL renderer's brush stroke shader (PaintChunkDrawer): drawing a stroke paints nothing; it takes
// the stroke's points from the frame's point budget, so the brush layer's chunk bookkeeping runs as it would.
package drawing

import app.gif.CopyTexture
import geometry.Matrix
import ly.img.android.lannovo.utils.RelativeContext
import paint.PaintChunk
import programs.GlProgram
import programs.ShapeProgram

class PaintChunkDrawer {
    private var chunk: PaintChunk? = null
    private val program = ShapeProgram()

    fun setup() {}

    fun prepare(chunk: PaintChunk, context: RelativeContext) {
        this.chunk = chunk
    }

    /** Draws the points from [offset] on within the budget [remaining][0]; returns where to go on (0 once the stroke is done). */
    fun draw(matrix: Matrix, offset: Float, remaining: IntArray): Float {
        val left = (chunk?.pointCount ?: 0) - offset.toInt()
        val drawn = minOf(left, remaining[0])
        remaining[0] -= drawn
        return if (drawn < left) offset + drawn else 0f
    }

    /** The program that draws [texture]. */
    fun getProgram(texture: CopyTexture): GlProgram = program.also { it.texture = texture }
}
