// Stand-in for the editor's OpenGL preview surface (renderer): a plain View that, in an editor, has the source
// loaded (LoadState) when it is attached, as the renderer would, and draws the loaded image (a video's first frame) scaled to fit.
package ly.img.android.lannovo.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.View
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

open class ImageGlSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var previewBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        val stateHandler = try {
            StateHandler.fromContext(context)
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            return
        }
        val loadState = stateHandler[LoadState::class]
        if (loadState.isLoading) loadState.loadSource()
        if (previewBitmap == null) previewBitmap = loadState.getImageSource()?.getBitmap(-1, -1, false) ?: loadState.videoSource?.let { video ->
            // A video shows its first frame, as the device's decoder gives it.
            MediaMetadataRetriever().run { try { setDataSource(context, video.sourceAsUri); getFrameAtTime(0) } catch (e: RuntimeException) { null } finally { release() } }
        }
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
