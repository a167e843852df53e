package ly.img.android.lannovo.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.layer.base.BaseLayer
import ly.img.android.lannovo.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.TouchEvent
import snapping.SpriteRenderer
import snapping.SpriteSnapping

/**
 * The layer of an image sticker: draws the sticker's image at the placement its settings keep (centre as a share of
 * the image, size as a share of the image's shorter side, rotation, mirroring, colour matrix), and moves, scales and
 * turns it with one or two fingers, snapping by the [SpriteSnapping] settings of its companion.
 */
open class StickerLayer(stateHandler: StateHandler, protected val settings: ImageStickerLayerSettings) : BaseLayer(stateHandler) {
    private var bitmap: Bitmap? = null
    private var bitmapSource: ImageSource? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint().apply { style = Paint.Style.STROKE; color = 0xFFFFFFFF.toInt() }
    private var startX = 0.0
    private var startY = 0.0
    private var startSize = 0.0
    private var startRotation = 0f
    private val snapper = SpriteRenderer(0f, 0f, 0f, 0f, 0f, false, false, SORTED_ROTATION_SNAP_POINTS, stateHandler, Companion)

    override fun isRelativeToCrop(): Boolean = false

    override fun setImageRect(rect: Rect) = postInvalidateUi()

    /** The sticker's image (the placeholder until it loads). */
    protected open fun stickerBitmap(): Bitmap? {
        val source = settings.currentSticker.source
        if (source != bitmapSource) {
            bitmap = source.getBitmap(MAX_SIZE, MAX_SIZE, false)
            bitmapSource = source
        }
        return bitmap
    }

    /** The sticker's rectangle on the image before rotation: its longer side is the size share of the shorter image side. */
    fun stickerRect(): RectF {
        val image = imageRect
        val b = stickerBitmap()
        val aspect = if (b == null || b.height == 0) 1f else b.width / b.height.toFloat()
        val size = (settings.clampedStickerSize * minOf(image.width(), image.height())).toFloat()
        val w = if (aspect >= 1f) size else size * aspect
        val h = if (aspect >= 1f) size / aspect else size
        val cx = (image.left + settings.normalizedX * image.width()).toFloat()
        val cy = (image.top + settings.normalizedY * image.height()).toFloat()
        return RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2)
    }

    override fun onDrawUI(canvas: Canvas) {
        val b = stickerBitmap() ?: return
        val rect = stickerRect()
        canvas.save()
        canvas.concat(transform)
        canvas.rotate(settings.rotation, rect.centerX(), rect.centerY())
        if (settings.isHorizontalMirrored) canvas.scale(-1f, 1f, rect.centerX(), rect.centerY())
        paint.colorFilter = ColorMatrixColorFilter(settings.getColorMatrix())
        canvas.drawBitmap(b, null, rect, paint)
        if (settings.isInEditMode()) canvas.drawRect(rect, framePaint)
        canvas.restore()
    }

    /** A tap on the sticker (image coordinates, the rotation undone) selects it. */
    override fun doRespondOnClick(event: TouchEvent): Boolean {
        val rect = stickerRect()
        val point = event.getPosition(0)
        val angle = Math.toRadians(-settings.rotation.toDouble())
        val dx = point[0] - rect.centerX()
        val dy = point[1] - rect.centerY()
        val x = rect.centerX() + dx * Math.cos(angle) - dy * Math.sin(angle)
        val y = rect.centerY() + dx * Math.sin(angle) + dy * Math.cos(angle)
        return rect.contains(x.toFloat(), y.toFloat())
    }

    override fun onMotionEvent(event: TouchEvent) {
        if (event.isStart) {
            startX = settings.normalizedX
            startY = settings.normalizedY
            startSize = settings.clampedStickerSize
            startRotation = settings.rotation
            return
        }
        val image = imageRect
        if (image.width() == 0 || image.height() == 0) return
        val diff = event.obtainTransformDifference()
        val rotation = if (event.pointerCount > 1) startRotation + diff.angleDiff else startRotation
        val size = if (event.pointerCount > 1) startSize * diff.scale else startSize
        settings.setPlacement(startX + diff.xDiff / image.width(), startY + diff.yDiff / image.height(), rotation, size)
        val rect = stickerRect()
        val (turned, x, y) = snapper.snapInImage(rect.centerX(), rect.centerY(), rect.width(), rect.height(), rotation,
            event.pointerCount > 1, showState.obtainVisibleRect(), transform)
        settings.setPlacement((x - image.left) / image.width().toDouble(), (y - image.top) / image.height().toDouble(), turned, size)
        postInvalidateUi()
    }

    companion object : SpriteSnapping() {
        private const val MAX_SIZE = 1024

        /** The angles (degrees, sorted) a turn of a sticker snaps to. */
        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f, 360f)
    }
}
