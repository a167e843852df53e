package rendering

import android.graphics.Bitmap
import app.gif.GlTexture

/**
 * The result an operation renders into: a texture (and, where the operation has one, a bitmap) and whether
 * it is complete.
 */
interface RenderResult {
    fun setResult(texture: GlTexture, bitmap: Bitmap? = null)

    /** Marks the result as not finished yet: the operation needs more render calls. */
    fun setIncomplete()

    fun toAnswer(): RenderAnswer
    fun recycle()
}
