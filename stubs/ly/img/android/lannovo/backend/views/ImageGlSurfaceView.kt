// Stand-in for the editor's OpenGL preview surface (renderer): a plain View that draws the loaded image scaled to fit.
package ly.img.android.lannovo.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

open class ImageGlSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var previewBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    /** The GL renderer would render the export here; the stand-in has nothing to render. */
    open fun requestExport() {}

    override fun onDraw(canvas: Canvas) {
        val bitmap = previewBitmap ?: return
        val scale = minOf(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        canvas.drawBitmap(bitmap, null, RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null)
    }
}
