// Stand-in for the OpenGL renderer's shader program base: using a program does nothing.
package programs

abstract class GlProgram {
    fun useProgram() {}
}
