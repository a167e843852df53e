// Stand-in for the OpenGL renderer's frame-buffer texture under its other name (the same thing as app.gif.CopyTexture): binding
// records into the texture's Bitmap, readPixels reads it back as ARGB ints; no GL objects are made.
package ly.img.android.opengl.textures

import app.gif.CopyTexture

open class GlFrameBufferTexture : CopyTexture() {
    fun setFilterMin(filter: Int) = setFilter(filter)

    /** Sizes the texture (and the viewport drawn into) to [width] x [height]. */
    fun setViewport(width: Int, height: Int) = changeSize(width, height)

    fun bindFramebuffer(clear: Boolean, color: Int) = startRecording(clear, color)

    fun unbind() = stopRecording()

    fun readPixels(): Pixels {
        val source = bitmap!!
        return Pixels(IntArray(source.width * source.height).also { source.getPixels(it, 0, source.width, 0, 0, source.width, source.height) })
    }

    /** Pixels read back from the frame buffer, ARGB row by row from the top. */
    class Pixels(val pixels: IntArray)
}
