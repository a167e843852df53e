// Stand-in for the GL scissor that clips drawing to a rect: keeps the rect, clips nothing.
package ly.img.android.opengl.canvas

import android.graphics.RectF

class GlClearScissor {
    private val rect = RectF()

    fun setRect(rect: RectF, region: RectF) {
        this.rect.set(rect)
    }

    fun begin() {}

    fun end() {}
}
