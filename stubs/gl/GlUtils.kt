// Stand-in for the OpenGL renderer's GL error helper: GL calls do nothing under Robolectric, so there is no error to check.
package gl

object GlUtils {
    @JvmStatic
    fun checkError() {}

    /** Whether a GL error is pending: never, GL does nothing here. */
    @JvmStatic
    fun hasError(): Boolean = false

    @JvmStatic
    fun logState() {}
}
