/*
 * Carries the texture, bitmap and status that RenderCache.toAnswer hands back. bitmap() falls back
 * to the texture's bitmap. Both getters throw IllegalStateException when they have nothing to
 * return.
 */
package rendering

import android.graphics.Bitmap
import app.gif.GlTexture

/**
 * What a previous operation answers to a source request.
 */
class RenderAnswer internal constructor(
    private val texture: GlTexture?,
    private val bitmap: Bitmap?,
    private val status: Status,
) {
    enum class Status { None, Incomplete, Done }

    val isDone: Boolean
        get() = status == Status.Done

    fun status(): Status = status

    fun texture(): GlTexture = texture ?: throw IllegalStateException("render answer without texture")

    fun bitmap(): Bitmap = bitmap ?: texture?.bitmap ?: throw IllegalStateException("render answer without bitmap")

    fun recycle() {}
}
