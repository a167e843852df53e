/*
 * Keeps an operation's last texture, bitmap and a completeness flag, and turns them into a
 * RenderAnswer. setResult does not touch the flag: after setIncomplete, only recycle or copyFrom
 * sets it back to true.
 */
package rendering

import android.graphics.Bitmap
import app.gif.GlTexture

/**
 * Holds an operation's result; an operation keeps one to answer repeated preview requests.
 */
class RenderCache private constructor() : RenderResult {
    private var texture: GlTexture? = null
    private var bitmap: Bitmap? = null
    private var complete = true

    /** True if it holds a finished result. */
    val isValid: Boolean
        get() = texture != null && complete

    override fun setResult(texture: GlTexture, bitmap: Bitmap?) {
        this.texture = texture
        this.bitmap = bitmap
    }

    override fun setIncomplete() {
        complete = false
    }

    fun copyFrom(other: RenderCache) {
        texture = other.texture
        bitmap = other.bitmap
        complete = other.complete
    }

    override fun toAnswer(): RenderAnswer = RenderAnswer(
        texture, bitmap,
        when {
            // After recycle this gives None. setResult then gives Done. setIncomplete gives
            // Incomplete, with or without a texture.
            texture == null && complete -> RenderAnswer.Status.None
            complete -> RenderAnswer.Status.Done
            else -> RenderAnswer.Status.Incomplete
        }
    )

    override fun recycle() {
        texture = null
        bitmap = null
        complete = true
    }

    /**
     * The constructor is private, so instances come only from empty().
     */
    companion object {
        @JvmStatic
        fun empty(): RenderCache = RenderCache()
    }
}
