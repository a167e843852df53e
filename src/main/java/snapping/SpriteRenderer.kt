package snapping

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Matrix
import geometry.PathBounds
import kotlin.math.abs
import kotlin.math.hypot
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.Observer

/**
 * The edit frame of a selected sprite and the snapping of its gestures by its layer's [snapping] settings: the centre
 * of a sprite smaller than the stage snaps to the centre of the stage, its edges to the lines inset from the stage's
 * edges, the rotation to the [angleSteps], each within the snap range. While snapped, a guide line shows on the frame.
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
    @Suppress("unused") private val stateHandler: StateHandler,
    private val snapping: SpriteSnapping
) {
    private val density = Resources.getSystem().displayMetrics.density
    private val snapRange get() = snapping.SNAP_RANGE_IN_DP * density

    /** The lines (view pixels) the sprite is snapped to, NaN when not. */
    private var guideX = Float.NaN
    private var guideY = Float.NaN
    /** The line of the last [snap], NaN if none. */
    private var guide = Float.NaN
    /** Half the diagonal of the sprite (view pixels), the radius its corners turn on. */
    private var radius = 0f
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
        if (!guideX.isNaN()) canvas.drawLine(guideX, reference.top, guideX, reference.bottom, guidePaint)
        if (!guideY.isNaN()) canvas.drawLine(reference.left, guideY, reference.right, guideY, guidePaint)
        if (snappedRotation) canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), guidePaint)
    }

    /** [x] at the start of a gesture, snapped like a move. */
    fun snapInitialX(x: Float, stage: PathBounds, bounds: PathBounds): Float = snapX(x, stage, bounds)

    fun snapInitialY(y: Float, stage: PathBounds, bounds: PathBounds): Float = snapY(y, stage, bounds)

    fun snapInitialRotation(rotation: Float, angle: Float): Float = snapRotation(rotation, angle, true)

    /**
     * The centre [x] snapped to the nearest line in range: the stage's centre (if [bounds], the sprite in view
     * pixels, is narrower than the stage) or, by the sprite's edges, the lines inset from the stage's left and right.
     */
    fun snapX(x: Float, stage: PathBounds, bounds: PathBounds): Float {
        radius = hypot(bounds.width(), bounds.height()) / 2
        val snapped = snap(x, bounds.width() / 2, stage.left, stage.right, snapping.snapToLeft, snapping.snapToRight,
            snapping.snapToHorizontalCenter && bounds.width() < stage.width())
        guideX = guide
        snapOffsetX = snapped - x
        return snapped
    }

    fun snapY(y: Float, stage: PathBounds, bounds: PathBounds): Float {
        val snapped = snap(y, bounds.height() / 2, stage.top, stage.bottom, snapping.snapToTop, snapping.snapToBottom,
            snapping.snapToVerticalCenter && bounds.height() < stage.height())
        guideY = guide
        snapOffsetY = snapped - y
        return snapped
    }

    /**
     * [centre] of a sprite reaching [half] to each side snapped to the nearest of the lines in range: the middle of
     * [start]..[end] if [toCentre], and the lines [toStart] and [toEnd] (shares of the length, NaN for none) inside
     * [start] and [end]; [guide] is the line, NaN if none.
     */
    private fun snap(centre: Float, half: Float, start: Float, end: Float, toStart: Float, toEnd: Float, toCentre: Boolean): Float {
        var snapped = centre
        guide = Float.NaN
        fun consider(line: Float, target: Float) {
            if (!line.isNaN() && abs(target - centre) < snapRange && (guide.isNaN() || abs(target - centre) < abs(snapped - centre))) {
                snapped = target
                guide = line
            }
        }
        if (toCentre) consider((start + end) / 2, (start + end) / 2)
        val startLine = start + toStart * (end - start)
        consider(startLine, startLine + half)
        val endLine = end - toEnd * (end - start)
        consider(endLine, endLine - half)
        return snapped
    }

    /**
     * [rotation] snapped to the nearest angle step, if [enabled] and the sprite's corners (at the radius last seen by
     * [snapX]) travel less than the snap range to it.
     */
    fun snapRotation(rotation: Float, angle: Float, enabled: Boolean): Float {
        snappedRotation = false
        if (!enabled) return rotation
        val normalized = ((rotation % 360f) + 360f) % 360f
        val step = angleSteps.minByOrNull { abs(it - normalized) } ?: return rotation
        if (Math.toRadians(abs(step - normalized).toDouble()) * radius >= snapRange) return rotation
        snappedRotation = true
        return rotation + (step - normalized)
    }

    /**
     * Snaps a sprite of [width] x [height] image pixels about its centre [x], [y], turned by [rotation] (snapped
     * too if [rotate]), on [stage] (view pixels, recycled here); [toView] maps image to view pixels. Returns the
     * rotation and the centre (image pixels).
     */
    fun snapInImage(x: Float, y: Float, width: Float, height: Float, rotation: Float, rotate: Boolean, stage: PathBounds, toView: Matrix): FloatArray {
        radius = toView.mapRadius(hypot(width, height) / 2)
        val turned = snapRotation(rotation, 0f, rotate)
        val bounds = PathBounds.obtain(x - width / 2, y - height / 2, x + width / 2, y + height / 2)
        Matrix().apply { setRotate(turned, x, y); postConcat(toView) }.mapRect(bounds)
        val centre = floatArrayOf(x, y).also { toView.mapPoints(it) }
        centre[0] = snapX(centre[0], stage, bounds)
        centre[1] = snapY(centre[1], stage, bounds)
        Matrix().also { toView.invert(it) }.mapPoints(centre)
        stage.recycle()
        bounds.recycle()
        return floatArrayOf(turned, centre[0], centre[1])
    }

    fun resetSnapping() {
        guideX = Float.NaN
        guideY = Float.NaN
        snappedRotation = false
        snapOffsetX = 0f
        snapOffsetY = 0f
    }

    fun isSnapped(): Boolean = !guideX.isNaN() || !guideY.isNaN()

    fun getSnapOffsetX(): Float = snapOffsetX

    fun getSnapOffsetY(): Float = snapOffsetY

    companion object {
        private const val GUIDE_COLOR = 0xFFFFB000.toInt()
    }
}
