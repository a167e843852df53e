// Stand-in for the OpenGL renderer's texture base: a texture is a Bitmap held in memory (the GL upload does nothing under Robolectric).
package app.gif

import android.graphics.Bitmap

abstract class GlTexture(val textureTarget: Int) {
    /** The pixels the GL texture would hold. */
    var bitmap: Bitmap? = null

    open val textureWidth: Int
        get() = bitmap?.width ?: 0
    open val textureHeight: Int
        get() = bitmap?.height ?: 0

    open fun setFilter(filter: Int) {}

    open fun setFilterAndWrap(filter: Int, wrap: Int) {}

    open fun releaseGlContext() {
        bitmap = null
    }

    companion object {
        /** GL_MAX_TEXTURE_SIZE reads 0 under Robolectric's GLES shadow; the stand-in reports a common device limit. */
        const val MAX_SIZE = 4096

        @JvmStatic
        fun maxTextureSize(): Int = MAX_SIZE

        @JvmStatic
        fun getMaxSize(): Int = MAX_SIZE

        @get:JvmName("maxSizeValue")
        val maxSize: Int
            get() = MAX_SIZE
    }
}
