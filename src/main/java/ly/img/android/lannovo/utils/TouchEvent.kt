package ly.img.android.lannovo.utils

import android.graphics.Matrix
import android.view.MotionEvent
import geometry.PathBounds
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.sqrt

/**
 * A touch of the preview handed to the layers: the pointers of one [MotionEvent] in image coordinates, with
 * [screenEvent] holding the same touch in view pixels. The positions at the last checkpoint (a finger put down or
 * lifted) are kept, so a move reads as a [TransformDiff] from there: translation, scale and rotation.
 */
class TouchEvent private constructor(
    /** The pointer positions, x and y in turn. */
    private val positions: FloatArray,
    /** The pointer positions at the last checkpoint. */
    private val startPositions: FloatArray,
    val action: Int,
    val pointerCount: Int,
    private val screen: TouchEvent?
) {
    private var fixedCenter: FloatArray? = null

    /** The same touch in view pixels (itself for a touch already in view pixels). */
    val screenEvent: TouchEvent
        get() = screen ?: this

    /** A finger was put down on an empty screen. */
    val isDown: Boolean
        get() = action == MotionEvent.ACTION_DOWN

    /** The last finger was lifted (or the gesture cancelled). */
    val isUp: Boolean
        get() = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL

    /** A gesture (re)starts here: a finger was put down or lifted, so the differences count from this touch. */
    val isStart: Boolean
        get() = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP

    /** The position of pointer [index] as x, y. */
    fun getPosition(index: Int): FloatArray = floatArrayOf(positions[index * 2], positions[index * 2 + 1])

    /** Fills the pointer positions (x, y in turn) into [points], or a new array if it is too small, and returns it. */
    fun getPoints(points: FloatArray?): FloatArray {
        val target = if (points != null && points.size >= pointerCount * 2) points else FloatArray(pointerCount * 2)
        System.arraycopy(positions, 0, target, 0, pointerCount * 2)
        return target
    }

    /** Turns and scales about [x], [y] rather than about the fingers: the difference keeps that centre still. */
    fun setFixedCenterPoint(x: Float, y: Float) {
        fixedCenter = floatArrayOf(x, y)
    }

    /** True if pointer [index] in view pixels, mapped back through [matrix], lies inside [rect]. */
    fun isInside(index: Int, rect: PathBounds, matrix: Matrix): Boolean {
        val inverse = Matrix()
        if (!matrix.invert(inverse)) return false
        val point = screenEvent.getPosition(index)
        inverse.mapPoints(point)
        return rect.contains(point[0], point[1])
    }

    /** The transformation from the last checkpoint to this touch. */
    fun obtainTransformDifference(): TransformDiff {
        val diff = TransformDiff()
        val center = fixedCenter
        val startX: Float
        val startY: Float
        val nowX: Float
        val nowY: Float
        var vectorStart: FloatArray? = null
        var vectorNow: FloatArray? = null
        if (center != null) {
            startX = center[0]; startY = center[1]; nowX = center[0]; nowY = center[1]
            if (pointerCount >= 2) {
                vectorStart = floatArrayOf(startPositions[2] - startPositions[0], startPositions[3] - startPositions[1])
                vectorNow = floatArrayOf(positions[2] - positions[0], positions[3] - positions[1])
            } else {
                vectorStart = floatArrayOf(startPositions[0] - center[0], startPositions[1] - center[1])
                vectorNow = floatArrayOf(positions[0] - center[0], positions[1] - center[1])
            }
        } else if (pointerCount >= 2) {
            startX = (startPositions[0] + startPositions[2]) / 2; startY = (startPositions[1] + startPositions[3]) / 2
            nowX = (positions[0] + positions[2]) / 2; nowY = (positions[1] + positions[3]) / 2
            vectorStart = floatArrayOf(startPositions[2] - startPositions[0], startPositions[3] - startPositions[1])
            vectorNow = floatArrayOf(positions[2] - positions[0], positions[3] - positions[1])
        } else {
            startX = startPositions[0]; startY = startPositions[1]; nowX = positions[0]; nowY = positions[1]
        }
        diff.xDiff = nowX - startX
        diff.yDiff = nowY - startY
        diff.centerX = nowX
        diff.centerY = nowY
        diff.x1 = startPositions[0]; diff.y1 = startPositions[1]
        diff.x2 = positions[0]; diff.y2 = positions[1]
        if (vectorStart != null && vectorNow != null) {
            val lengthStart = hypot(vectorStart[0], vectorStart[1])
            val lengthNow = hypot(vectorNow[0], vectorNow[1])
            diff.scale = if (lengthStart > 0f) lengthNow / lengthStart else 1f
            diff.sizeDelta = lengthNow - lengthStart
            diff.angle = Math.toDegrees(atan2(vectorNow[1], vectorNow[0]).toDouble()).toFloat()
            val angleStart = Math.toDegrees(atan2(vectorStart[1], vectorStart[0]).toDouble()).toFloat()
            var turn = diff.angle - angleStart
            while (turn > 180f) turn -= 360f
            while (turn <= -180f) turn += 360f
            diff.angleDiff = turn
        }
        return diff
    }

    /** Touches are not pooled: nothing to give back. */
    fun recycle() {}

    /** The change from the last checkpoint: translation of the centre, scale and turn (degrees) of the pointers. */
    class TransformDiff {
        var xDiff = 0f
        var yDiff = 0f
        var scale = 1f
        var angleDiff = 0f
        /** The current angle of the pointers about the centre, degrees. */
        var angle = 0f
        /** The change of the distance between the pointers (or of the pointer from the fixed centre). */
        var sizeDelta = 0f
        /** The centre now. */
        var centerX = 0f
        var centerY = 0f
        /** The first pointer at the checkpoint and now. */
        var x1 = 0f
        var y1 = 0f
        var x2 = 0f
        var y2 = 0f

        fun recycle() {}
    }

    companion object {
        private val gestureStart = FloatArray(MAX_POINTERS * 2)

        private const val MAX_POINTERS = 10

        /** The touch of [event] (view pixels) with no image transformation: image and view coordinates are the same. */
        @JvmStatic
        fun obtain(event: MotionEvent): TouchEvent = obtain(event, null)

        /** The touch of [event] (view pixels); [imageToScreen] maps image coordinates into the view. */
        @JvmStatic
        fun obtain(event: MotionEvent, imageToScreen: Matrix?): TouchEvent {
            val action = event.actionMasked
            val lifted = if (action == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
            val screenPositions = FloatArray(MAX_POINTERS * 2)
            var count = 0
            for (i in 0 until minOf(event.pointerCount, MAX_POINTERS)) {
                if (i == lifted) continue
                screenPositions[count * 2] = event.getX(i)
                screenPositions[count * 2 + 1] = event.getY(i)
                count++
            }
            val starts: FloatArray
            synchronized(gestureStart) {
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
                    System.arraycopy(screenPositions, 0, gestureStart, 0, gestureStart.size)
                }
                starts = gestureStart.copyOf()
            }
            val screen = TouchEvent(screenPositions, starts, action, count, null)
            val inverse = Matrix()
            val imagePositions = screenPositions.copyOf()
            val imageStarts = starts.copyOf()
            if (imageToScreen != null && imageToScreen.invert(inverse)) {
                inverse.mapPoints(imagePositions)
                inverse.mapPoints(imageStarts)
            }
            return TouchEvent(imagePositions, imageStarts, action, count, screen)
        }
    }
}
