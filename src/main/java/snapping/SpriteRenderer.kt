package snapping

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import geometry.PathBounds
import kotlin.math.abs
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.Observer

/**
 * The edit frame of a selected sprite and the snapping of its gestures: the centre of a sprite smaller than the
 * stage snaps to the centre of the stage within 10 dp, the rotation to the [angleSteps] within 5
 * degrees. While snapped, a guide line shows on the frame.
 */
class SpriteRenderer(
    private val strokeWidth: Float,
    private val paddingTop: Float,
    private val paddingLeft: Float,
    private val paddingRight: Float,
    private val paddingBottom: Float,
    private val bold: Boolean,
    @Suppress("unused") private val italic: Boolean,
    private val angleSteps: FloatArray,
    @Suppress("unused") private val stateHandler: StateHandler
) {
    private val density = Resources.getSystem().displayMetrics.density
    private val snapRange = SNAP_RANGE_DP * density

    private var snappedX = false
    private var snappedY = false
    private var snappedRotation = false
    private var snapOffsetX = 0f
    private var snapOffsetY = 0f

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = (if (bold) 2f else 1f) * density
    }
    private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = GUIDE_COLOR
        style = Paint.Style.STROKE
        strokeWidth = this@SpriteRenderer.strokeWidth * density / 10f
    }

    /**
     * Draws the frame of the sprite [vector] (its unrotated view rect [rectNoRot], padded, turned by its rotation)
     * and, while snapped, the guides through the centre of [reference] (the visible image).
     */
    fun draw(canvas: Canvas, vector: Observer, rectNoRot: PathBounds, rect: PathBounds, reference: PathBounds) {
        val width = rectNoRot.width()
        val height = rectNoRot.height()
        canvas.save()
        canvas.rotate(vector.getDestinationRotation(), rectNoRot.centerX(), rectNoRot.centerY())
        canvas.drawRect(
            rectNoRot.left - width * paddingLeft, rectNoRot.top - height * paddingTop,
            rectNoRot.right + width * paddingRight, rectNoRot.bottom + height * paddingBottom, framePaint
        )
        canvas.restore()
        if (snappedX) canvas.drawLine(reference.centerX(), reference.top, reference.centerX(), reference.bottom, guidePaint)
        if (snappedY) canvas.drawLine(reference.left, reference.centerY(), reference.right, reference.centerY(), guidePaint)
        if (snappedRotation) canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), guidePaint)
    }

    /** [x] at the start of a gesture, snapped like a move. */
    fun snapInitialX(x: Float, stage: PathBounds, bounds: PathBounds): Float = snapX(x, stage, bounds)

    fun snapInitialY(y: Float, stage: PathBounds, bounds: PathBounds): Float = snapY(y, stage, bounds)

    fun snapInitialRotation(rotation: Float, angle: Float): Float = snapRotation(rotation, angle, true)

    /** The centre [x] snapped to the stage's centre; [bounds] (the sprite in view pixels) must be smaller than the stage. */
    fun snapX(x: Float, stage: PathBounds, bounds: PathBounds): Float {
        val snapped = if (bounds.width() < stage.width() && abs(x - stage.centerX()) < snapRange) stage.centerX() else x
        snappedX = snapped != x
        snapOffsetX = snapped - x
        return snapped
    }

    fun snapY(y: Float, stage: PathBounds, bounds: PathBounds): Float {
        val snapped = if (bounds.height() < stage.height() && abs(y - stage.centerY()) < snapRange) stage.centerY() else y
        snappedY = snapped != y
        snapOffsetY = snapped - y
        return snapped
    }

    /** [rotation] snapped to the nearest angle step within 5 degrees, if [enabled]. */
    fun snapRotation(rotation: Float, angle: Float, enabled: Boolean): Float {
        snappedRotation = false
        if (!enabled) return rotation
        val normalized = ((rotation % 360f) + 360f) % 360f
        val step = angleSteps.minByOrNull { abs(it - normalized) } ?: return rotation
        if (abs(step - normalized) >= ROTATION_SNAP_DEGREES) return rotation
        snappedRotation = true
        return rotation + (step - normalized)
    }

    fun resetSnapping() {
        snappedX = false
        snappedY = false
        snappedRotation = false
        snapOffsetX = 0f
        snapOffsetY = 0f
    }

    fun isSnapped(): Boolean = snappedX || snappedY

    fun getSnapOffsetX(): Float = snapOffsetX

    fun getSnapOffsetY(): Float = snapOffsetY

    companion object {
        private const val SNAP_RANGE_DP = 10f
        private const val ROTATION_SNAP_DEGREES = 5f
        private const val GUIDE_COLOR = 0xFFFFB000.toInt()
    }
}
