package ly.img.android.lannovo.utils

import android.graphics.Matrix
import geometry.PathBoundsPool
import kotlin.math.atan2

/**
 * A sprite's place in two contexts: the source (position relative to the image, 0..1 of its width and height;
 * width, height and size relative to the image's longer side; rotation in degrees) and the destination (view
 * pixels through the image-to-view transformation). The stage is the source in image pixels. The size is the
 * sprite's width, for a text its font size; the destination scale is the view pixels per image pixel times 1000.
 */
class Observer : PathBoundsPool.Recyclable {
    private val transformation = Matrix()
    private val inverse = Matrix()
    private var frameWidth = 1f
    private var frameHeight = 1f
    private var scale = 1f
    private var matrixRotation = 0f

    private var x = 0f
    private var y = 0f
    private var width = 0f
    private var height = 0f
    private var rotation = 0f

    private val point = FloatArray(2)

    /** Sets the image-to-view [matrix] (none: the view is the image) and the image size. */
    fun updateTransformation(matrix: Matrix?, frameWidth: Int, frameHeight: Int) {
        if (matrix == null) transformation.reset() else transformation.set(matrix)
        transformation.invert(inverse)
        this.frameWidth = frameWidth.toFloat().coerceAtLeast(1f)
        this.frameHeight = frameHeight.toFloat().coerceAtLeast(1f)
        scale = transformation.mapRadius(1f).takeIf { it > 0f } ?: 1f
        val values = FloatArray(9).also { transformation.getValues(it) }
        matrixRotation = Math.toDegrees(atan2(values[Matrix.MSKEW_Y].toDouble(), values[Matrix.MSCALE_X].toDouble())).toFloat()
    }

    private val reference: Float
        get() = maxOf(frameWidth, frameHeight)

    // Source

    fun setSource(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.rotation = rotation
    }

    fun setSourcePosition(x: Float, y: Float) {
        this.x = x; this.y = y
    }

    fun setSourceSize(size: Float) {
        width = size
    }

    fun getSourceX() = x
    fun getSourceY() = y
    fun getSourceWidth() = width
    fun getSourceHeight() = height
    fun getSourceRotation() = rotation
    fun getSourceSize() = width

    // Stage (image pixels)

    fun getStageX() = x * frameWidth
    fun getStageY() = y * frameHeight

    // Destination (view pixels)

    private fun mapped(): FloatArray {
        point[0] = getStageX(); point[1] = getStageY()
        transformation.mapPoints(point)
        return point
    }

    fun getDestinationX() = mapped()[0]
    fun getDestinationY() = mapped()[1]
    fun getDestinationWidth() = width * reference * scale
    fun getDestinationHeight() = height * reference * scale
    fun getDestinationRotation() = rotation + matrixRotation
    fun getDestinationScale() = scale * 1000f
    fun getDestinationSize() = getDestinationWidth()

    fun setDestination(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        setDestinationPosition(x, y)
        setDestinationWidth(width)
        setDestinationHeight(height)
        setDestinationRotation(rotation)
    }

    /** Moves the destination to [x], [y] and, if given, turns it to [rotation]. */
    fun updateDestination(x: Float, y: Float, rotation: Float = Float.NaN) {
        setDestinationPosition(x, y)
        if (!rotation.isNaN()) setDestinationRotation(rotation)
    }

    fun setDestinationPosition(x: Float, y: Float) {
        point[0] = x; point[1] = y
        inverse.mapPoints(point)
        this.x = point[0] / frameWidth
        this.y = point[1] / frameHeight
    }

    fun offsetDestinationPosition(dx: Float, dy: Float) = setDestinationPosition(getDestinationX() + dx, getDestinationY() + dy)

    fun setDestinationWidth(width: Float) {
        this.width = width / (reference * scale)
    }

    fun setDestinationHeight(height: Float) {
        this.height = height / (reference * scale)
    }

    fun setDestinationRotation(rotation: Float) {
        this.rotation = rotation - matrixRotation
    }

    fun setDestinationSize(size: Float) = setDestinationWidth(size)

    override fun recycle() {
        POOL.give(this)
    }

    /** The pool of vectors: obtain one, recycle it when done. */
    object POOL {
        private val pool = ArrayList<Observer>()

        fun obtain(): Observer = synchronized(pool) { pool.removeLastOrNull() } ?: Observer()

        internal fun give(observer: Observer) = synchronized(pool) { if (pool.size < 32) pool.add(observer) }
    }
}
