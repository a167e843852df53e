package handles

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import kotlin.math.hypot
import ly.img.android.lannovo.utils.Observer

/**
 * The handles of a selected sprite, drawn on the preview: a scale handle at the lower right corner of the
 * sprite's rect and a rotate handle at its upper right corner, both turned with the sprite.
 */
class SpriteHandler {
    enum class HandleType { SCALE, ROTATE }

    private val density = Resources.getSystem().displayMetrics.density
    private val transformation = Matrix()
    private var stageX = 0f
    private var stageY = 0f
    private var rotation = 0f
    private var width = 0f
    private var height = 0f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }

    /** Image pixels to view pixels. */
    fun setTransformation(matrix: Matrix) {
        transformation.set(matrix)
    }

    /** The sprite's centre in image pixels. */
    fun setPosition(x: Float, y: Float) {
        stageX = x; stageY = y
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
    }

    /** The sprite's size in view pixels. */
    fun setSize(width: Float, height: Float) {
        this.width = width; this.height = height
    }

    /** The handles in view pixels. */
    private fun handles(): List<DragElement> {
        val center = floatArrayOf(stageX, stageY)
        transformation.mapPoints(center)
        val corners = floatArrayOf(width / 2, height / 2, width / 2, -height / 2)
        Matrix().apply { setRotate(rotation); postTranslate(center[0], center[1]) }.mapPoints(corners)
        return listOf(
            DragElement(HandleType.SCALE, corners[0], corners[1]),
            DragElement(HandleType.ROTATE, corners[2], corners[3])
        )
    }

    fun draw(canvas: Canvas) {
        val radius = HANDLE_RADIUS_DP * density
        for (handle in handles()) {
            canvas.drawCircle(handle.x(), handle.y(), radius, fillPaint)
            canvas.drawCircle(handle.x(), handle.y(), radius, strokePaint)
            if (handle.getHandleType() == HandleType.SCALE) {
                canvas.drawLine(handle.x() - radius / 2, handle.y() - radius / 2, handle.x() + radius / 2, handle.y() + radius / 2, strokePaint)
            } else {
                canvas.drawCircle(handle.x(), handle.y(), radius / 2, strokePaint)
            }
        }
    }

    /** The handle within reach of [point] (view pixels), or null. */
    fun findTouchedElement(point: FloatArray): DragElement? =
        handles().filter { hypot(it.x() - point[0], it.y() - point[1]) <= TOUCH_RADIUS_DP * density }
            .minByOrNull { hypot(it.x() - point[0], it.y() - point[1]) }

    /** A vector whose source and destination are both view pixels, for handle positions. */
    fun obtainTouchVector(): Observer = Observer.POOL.obtain().also { it.updateTransformation(null, 1, 1) }

    companion object {
        private const val HANDLE_RADIUS_DP = 12f
        private const val TOUCH_RADIUS_DP = 24f

        @JvmField
        val SCALE_HANDLE = HandleType.SCALE
    }
}
