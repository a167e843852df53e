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

    /** The GL texture name, -1 until [createTextureHandle]. */
    var textureHandle: Int = -1
        private set

    fun createTextureHandle() {
        if (textureHandle == -1) textureHandle = nextTextureHandle++
    }

    /** Uploads the texture's pixels; true when it holds some. */
    open fun loadTexture(): Boolean = bitmap != null

    protected fun onTextureUploaded() {}

    open fun resize(textureWidth: Int, textureHeight: Int) {}

    open fun onRelease() {
        textureHandle = -1
    }

    /** Whether the texture may be kept for reuse. */
    open val isCacheable: Boolean
        get() = true

    open fun setAlphaValue(value: Int) {}

    open fun setFilterAndWrap(filter: Int, wrap: Int) {}

    open fun releaseGlContext() {
        bitmap = null
    }

    companion object {
        /** GL_MAX_TEXTURE_SIZE reads 0 under Robolectric's GLES shadow; the stand-in reports a common device limit. */
        const val MAX_SIZE = 4096
        private var nextTextureHandle = 1

        @JvmStatic
        fun maxTextureSize(): Int = MAX_SIZE

        @JvmStatic
        fun getMaxSize(): Int = MAX_SIZE
    }
}
