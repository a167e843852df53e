package ly.img.android.lannovo.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max
import geometry.Matrix
import model.Pool
import model.Recyclable
import model.Transformable

/**
 * A vector (position, radius, width and rotation) held in a source and a destination context.
 * Values set in one context are converted lazily into the other one through the transformation.
 *
 * @property threadSafe if true, all reads and writes are guarded by a lock.
 */
open class FocusBounds(val threadSafe: Boolean = false) : Recyclable, Transformable {

  /**
   * The factory builds instances with threadSafe false, so pooled objects are never locked.
   */
  companion object POOL : Pool<FocusBounds>(1000, { FocusBounds() }) {
    @JvmStatic
    override fun obtain(): FocusBounds = super.obtain()
  }

  /**
   * Reentrant, so a locked setter can call other setters that lock again, as setDestinationFull
   * and setSourceScaledFull do.
   */
  private val lock = ReentrantLock()

  /**
   * Parent reference for poolable object management
   */
  private var parent: Recyclable? = null

  /**
   * The context size starts at 1 x 1, so the normalized getters return raw values until
   * updateTransformation sets a real size.
   */
  private var sourceContextWidth: Double = 1.0
  private var sourceContextHeight: Double = 1.0
  private val transformation: Matrix = Matrix.permanent()
  private val inverseTransformation: Matrix = Matrix.permanent()

  /**
   * Float value that is recalculated from its counterpart in the other context while dirty.
   */
  protected abstract inner class LazyFloat(var value: Float, val onSet: () -> Unit) {
    // New values start dirty, so the first read converts from the partner.
    var dirty: Boolean = true

    // Implementations ignore [current] and derive the value from the partner of the pair through
    // transformation or inverseTransformation. The partner's stored value is read directly,
    // without refreshing it first.
    abstract fun transform(current: Float): Float
  }

  private inner class TransformedDestinationRadius(reset: () -> Unit) : LazyFloat(0f, reset) {
    override fun transform(current: Float) = inverseTransformation.mapRadius(transformedSourceRadius.value)
  }

  private inner class TransformedSourceRadius(reset: () -> Unit) : LazyFloat(0f, reset) {
    override fun transform(current: Float) = transformation.mapRadius(transformedDestinationRadius.value)
  }

  private inner class TransformedDestinationWidth(reset: () -> Unit) : LazyFloat(0f, reset) {
    override fun transform(current: Float) = inverseTransformation.mapRadius(transformedSourceWidth.value)
  }

  private inner class DestinationWidth(reset: () -> Unit) : LazyFloat(0f, reset) {
    override fun transform(current: Float) = transformation.mapRadius(transformedDestinationWidth.value)
  }

  private inner class TransformedDestinationRotation(reset: () -> Unit) : LazyFloat(0f, reset) {
    override fun transform(current: Float) = inverseTransformation.mapRotation(transformedRotation.value)
  }

  private inner class TransformedRotation(reset: () -> Unit) : LazyFloat(0f, reset) {
    override fun transform(current: Float) = transformation.mapRotation(transformedDestinationRotation.value)
  }

  /**
   * Each pair's onSet marks only its partner dirty. Writing one side makes the other recompute on
   * its next read, while the written side stays clean.
   */
  private var transformedDestinationRotation: TransformedDestinationRotation =
    TransformedDestinationRotation { transformedRotation.dirty = true }

  private var transformedRotation: TransformedRotation =
    TransformedRotation { transformedDestinationRotation.dirty = true }

  private var transformedDestinationRadius: TransformedDestinationRadius =
    TransformedDestinationRadius { transformedSourceRadius.dirty = true }

  private var transformedSourceRadius: TransformedSourceRadius =
    TransformedSourceRadius { transformedDestinationRadius.dirty = true }

  private var transformedDestinationWidth: TransformedDestinationWidth =
    TransformedDestinationWidth { transformedSourceWidth.dirty = true }

  private var transformedSourceWidth: DestinationWidth =
    DestinationWidth { transformedDestinationWidth.dirty = true }

  /**
   * Value that is recalculated with [updateFromRaw] while dirty.
   */
  protected inner class LazyValue<R, T>(var value: T, val updateFromRaw: (T) -> T, val onSet: () -> Unit) {
    /**
     * Starts dirty like LazyFloat, so the first read maps the partner's point.
     */
    var dirty: Boolean = true
  }

  /**
   * The stored array is overwritten with the partner's point and mapped in place, then returned.
   * No new array is allocated per refresh.
   */
  private var sourcePosition: LazyValue<FocusBounds, FloatArray> = LazyValue(
      floatArrayOf(0f, 0f),
      { transformed ->
        destinationPosition.value.copyInto(transformed)
        inverseTransformation.mapPoints(transformed)
        transformed
      },
      { destinationPosition.dirty = true }
  )

  private var destinationPosition: LazyValue<FocusBounds, FloatArray> = LazyValue(
      floatArrayOf(0f, 0f),
      { pos ->
        sourcePosition.value.copyInto(pos)
        transformation.mapPoints(pos)
        pos
      },
      { sourcePosition.dirty = true }
  )

  /**
   * These views alias the same objects as the fields above, so writing through either one changes
   * the same state.
   */
  private val sourcePositionView: LazyValue<FocusBounds, FloatArray> = sourcePosition
  private val destinationPositionView: LazyValue<FocusBounds, FloatArray> = destinationPosition
  private val destinationRotationView: LazyFloat = transformedDestinationRotation
  private val rotationView: LazyFloat = transformedRotation
  private val destinationRadiusView: LazyFloat = transformedDestinationRadius
  private val sourceRadiusView: LazyFloat = transformedSourceRadius
  private val transformedWidthView: LazyFloat = transformedDestinationWidth
  private val destinationWidthView: LazyFloat = transformedSourceWidth

  // Unused buffers for four x/y points each.
  private val pointsBuffer = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
  private val mappedPointsBuffer = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)

  /**
   * Returns the internal array, not a copy. A caller writing into it changes the stored position
   * without marking the other side dirty.
   */
  private fun rawSourcePosition(): FloatArray = sourcePositionView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.updateFromRaw(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.updateFromRaw(it.value)
      }
    }
    it.value
  }

  private fun rawDestinationPosition(): FloatArray = destinationPositionView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.updateFromRaw(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.updateFromRaw(it.value)
      }
    }
    it.value
  }

  /**
   * Raw width in the destination context.
   */
  val destinationWidth: Float get() = destinationWidthView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    }
    it.value
  }

  /**
   * The shortest length of the context the vector was transformed. (The minimal width or height of the source context)
   */
  private val minContextSize
    get() = minOf(sourceContextWidth, sourceContextHeight)

  /**
   * Returns the destination center x
   */
  fun destinationX() = rawDestinationPosition()[0]

  /**
   * Returns the destination center y
   */
  fun destinationY() = rawDestinationPosition()[1]

  /**
   * Returns the destination radius: the larger of the raw destination radius and width, or whichever of them is finite.
   */
  fun destinationRadius() = run {
    // Example: a raw radius of 10 and a width of 25 give 25. A NaN raw radius gives the width,
    // even if that is NaN too.
    val raw = sourceRadiusValue()
    if (!(raw.isInfinite() || raw.isNaN())) {
      val rawWidth = destinationWidth
      if (rawWidth.isInfinite() || rawWidth.isNaN()) {
        raw
      } else {
        max(raw, destinationWidth)
      }
    } else {
      destinationWidth
    }
  }

  /**
   * Returns the rotation in the destination context.
   */
  fun destinationRotationRaw() = rotationView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    }
    it.value
  }

  /**
   * Returns the raw radius in the destination context.
   */
  fun sourceRadiusValue() = sourceRadiusView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    }
    it.value
  }

  /**
   * Returns the raw width in the source context.
   */
  fun transformedWidth() = transformedWidthView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    }
    it.value
  }

  /**
   * Returns the width in the source context - scaled relative to the minimal width or height of the context.
   */
  fun transformedWidthScaled() = transformedWidth() / minContextSize

  /**
   * Returns the x-coordinate of the point in the source context, relative to the context width.
   */
  fun sourceXNormalized() = sourceRawX() / sourceContextWidth

  /**
   * Returns the y-coordinate of the point in the source context, relative to the context height.
   */
  fun sourceYNormalized() = sourceRawY() / sourceContextHeight

  /**
   * Returns the normalized source radius
   */
  fun sourceRadiusNormalized() = sourceRadius() / minContextSize

  /**
   * Returns the normalized raw source radius
   */
  fun destinationRadiusNormalized() = destinationRadiusRaw() / minContextSize

  /**
   * Returns the x-coordinate of the point in the source context.
   */
  fun sourceRawX() = rawSourcePosition()[0]

  /**
   * Returns the y-coordinate of the point in the source context.
   */
  fun sourceRawY() = rawSourcePosition()[1]

  /**
   * Returns the source radius: the larger of the raw source radius and width, or whichever of them is finite.
   */
  fun sourceRadius() = run {
    // Same rule as destinationRadius, applied to the source-context radius and width.
    val raw = destinationRadiusRaw()
    if (!(raw.isInfinite() || raw.isNaN())) {
      val rawWidth = transformedWidth()
      if (rawWidth.isInfinite() || rawWidth.isNaN()) {
        raw
      } else {
        max(raw, transformedWidth())
      }
    } else {
      transformedWidth()
    }
  }

  /**
   * Returns the rotation in the source context.
   */
  fun sourceRotation() = destinationRotationView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    }
    it.value
  }

  /**
   * Returns the raw radius in the source context.
   */
  fun destinationRadiusRaw() = destinationRadiusView.let {
    if (threadSafe) lock.withLock {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    } else {
      if (it.dirty) {
        it.dirty = false
        it.value = it.transform(it.value)
      }
    }
    it.value
  }

  /**
   * Sets the destination of the vector
   * @param radius in the destination context, the width is kept in proportion.
   */
  open fun setDestination(x: Float = Float.NaN, y: Float = Float.NaN, radius: Float = Float.NaN, rotation: Float = Float.NaN) {
    // Width is passed as NaN so a given radius rescales the width proportionally.
    setDestinationFull(x, y, radius, Float.NaN, rotation)
  }

  /**
   * Set destination, values that are NaN or infinite are left unchanged.
   * @param x
   * @param y
   * @param radius in the destination context, if no width is given the width is kept in proportion.
   * @param width in the destination context, if no radius is given the radius is kept in proportion.
   * @param rotation
   */
  open fun setDestinationFull(x: Float, y: Float, radius: Float, width: Float, rotation: Float) {
    var dirty = false
    // Radius and width are handled before position. With only a radius, or only a width, the pair
    // is scaled proportionally through setDestinationRadius. With both, each is written raw.
    if (threadSafe) lock.withLock {
      if (!radius.isInfinite() && !radius.isNaN()) {
        if (width.isInfinite() || width.isNaN()) setDestinationRadius(radius)
        else setSourceRadius(radius)
      }
      if (!width.isInfinite() && !width.isNaN()) {
        if (radius.isInfinite() || radius.isNaN()) setDestinationRadius(width)
        else setDestinationWidthRaw(width)
      }
      if (!rotation.isInfinite() && !rotation.isNaN()) {
        setRotation(rotation)
      }
      if (!x.isInfinite() && !x.isNaN()) {
        rawDestinationPosition()[0] = x
        dirty = true
      }
      if (!y.isInfinite() && !y.isNaN()) {
        rawDestinationPosition()[1] = y
        dirty = true
      }
      // Flags are updated once, after both coordinates, so a single onSet marks the source
      // position dirty. A coordinate that is not given keeps its current value: the stored array
      // is first refreshed from the source.
      if (dirty) {
        destinationPosition.dirty = false
        destinationPosition.onSet()
      }
    } else {
      if (!radius.isInfinite() && !radius.isNaN()) {
        if (width.isInfinite() || width.isNaN()) setDestinationRadius(radius)
        else setSourceRadius(radius)
      }
      if (!width.isInfinite() && !width.isNaN()) {
        if (radius.isInfinite() || radius.isNaN()) setDestinationRadius(width)
        else setDestinationWidthRaw(width)
      }
      if (!rotation.isInfinite() && !rotation.isNaN()) {
        setRotation(rotation)
      }
      if (!x.isInfinite() && !x.isNaN()) {
        rawDestinationPosition()[0] = x
        dirty = true
      }
      if (!y.isInfinite() && !y.isNaN()) {
        rawDestinationPosition()[1] = y
        dirty = true
      }
      if (dirty) {
        destinationPosition.dirty = false
        destinationPosition.onSet()
      }
    }
  }

  /**
   * Set destination position
   *
   * @param x
   * @param y
   */
  open fun setDestinationPosition(x: Float, y: Float) {
    if (threadSafe) lock.withLock {
      destinationPositionView.value[0] = x
      destinationPositionView.value[1] = y
      destinationPosition.dirty = false
      destinationPosition.onSet()
    } else {
      destinationPositionView.value[0] = x
      destinationPositionView.value[1] = y
      destinationPosition.dirty = false
      destinationPosition.onSet()
    }
  }

  /**
   * Translate destination by x and y
   *
   * @param x
   * @param y
   */
  open fun translateDestination(x: Float, y: Float): Unit {
    // Read through the getters so that a dirty position is first refreshed from the source.
    // Example: (10, 20) moved by (5, -3) becomes (15, 17).
    val deltaX = destinationX()
    val deltaY = destinationY()
    if (threadSafe) lock.withLock {
      // Read again under the lock, so a translation made meanwhile by another thread is kept.
      destinationPositionView.value[0] = destinationX() + x
      destinationPositionView.value[1] = destinationY() + y
      destinationPosition.dirty = false
      destinationPosition.onSet()
    } else {
      destinationPositionView.value[0] = deltaX + x
      destinationPositionView.value[1] = deltaY + y
      destinationPosition.dirty = false
      destinationPosition.onSet()
    }

  }

  /**
   * Called by the JVM before the instance is collected; it is passed to POOL.onFinalize.
   */
  protected fun finalize() {
    POOL.onFinalize(this)
  }

  /**
   * Set the raw destination radius and width keeping their ratio, the larger of both becomes [radius].
   *
   * @param radius
   */
  fun setDestinationRadius(radius: Float) {
    // The ratio is read and both values written under one lock hold, so no other writer comes between.
    if (threadSafe) lock.lock()
    try {
      // Ratio of raw radius to width. A zero width gives infinity or NaN, which falls back to 1.
      // Example: radius 10 and width 5 give ratio 2, so setDestinationRadius(30) stores radius 30
      // and width 15. Radius 4 and width 8 give 0.5, so 20 becomes width 20 and radius 10.
      val ratio = sourceRadiusValue() / destinationWidth
      val finiteRatio = if (!(ratio.isInfinite() || ratio.isNaN())) {
        ratio
      } else 1f
      if (sourceRadiusValue() >= destinationWidth) {
        setSourceRadius(radius)
        setDestinationWidthRaw(radius / finiteRatio)
      } else {
        setSourceRadius(radius * finiteRatio)
        setDestinationWidthRaw(radius)
      }
    } finally {
      if (threadSafe) lock.unlock()
    }
  }

  /**
   * Set destination rotation
   *
   * @param degree
   */
  fun setRotation(degree: Float) {
    rotationView.let {
      if (threadSafe) lock.withLock {
        // Storing clears this side's flag, and onSet dirties the partner, so the other context
        // recomputes on its next read.
        it.value = degree
        it.dirty = false
        it.onSet()
      } else {
        it.value = degree
        it.dirty = false
        it.onSet()
      }
    }
  }

  /**
   * Set the raw radius in the destination context.
   */
  fun setSourceRadius(radius: Float) {
    sourceRadiusView.let {
      if (threadSafe) lock.withLock {
        it.value = radius
        it.dirty = false
        it.onSet()
      } else {
        it.value = radius
        it.dirty = false
        it.onSet()
      }
    }
  }

  /**
   * Radius scaled to the source context
   */
  fun setDestinationWidthScaled(width: Double) {
    // Example: 0.1 in a 1000 x 800 context gives a width of 80.
    setDestinationWidth((width * minContextSize).toFloat())
  }

  /**
   * Change the source of the vector
   * @param radius is scaled to the source context.
   */
  open fun setSourceScaled(x: Double, y: Double, radius: Double, rotation: Float) {
    // Width is passed as NaN so a given radius is applied proportionally.
    setSourceScaledFull(x, y, radius, Double.NaN, rotation)
  }

  /**
   * Change the source of the vector, values that are NaN or infinite are left unchanged.
   * @param x relative to the source context width.
   * @param y relative to the source context height.
   * @param radius is scaled to the source context.
   * @param width is scaled to the source context.
   */
  open fun setSourceScaledFull(x: Double, y: Double, radius: Double, width: Double, rotation: Float) {
    if (threadSafe) lock.withLock {
      if (!radius.isInfinite() && !radius.isNaN()) {
        // With only a radius or only a width, the value is multiplied by the shorter context side
        // and applied proportionally via setDestinationWidth. With both, each is written raw.
        if (width.isInfinite() || width.isNaN()) setDestinationWidth((radius * minContextSize).toFloat())
        else setDestinationRadiusRaw((radius * minContextSize).toFloat())
      }
      if (!width.isInfinite() && !width.isNaN()) {
        if (radius.isInfinite() || radius.isNaN()) setDestinationWidth((width * minContextSize).toFloat())
        else setTransformedWidthRaw((width * minContextSize).toFloat())
      }
      if (!rotation.isInfinite() && !rotation.isNaN()) {
        setSourceRotation(rotation)
      }
      if (!x.isInfinite() && !x.isNaN()) {
        // x is relative to the context width: 0.5 in a 1000-wide context gives 500. Each
        // coordinate triggers its own onSet.
        rawSourcePosition()[0] = (x * sourceContextWidth).toFloat()
        sourcePosition.dirty = false
        sourcePosition.onSet()
      }
      if (!y.isInfinite() && !y.isNaN()) {
        rawSourcePosition()[1] = (y * sourceContextHeight).toFloat()
        sourcePosition.dirty = false
        sourcePosition.onSet()
      }
    } else {
      if (!radius.isInfinite() && !radius.isNaN()) {
        if (width.isInfinite() || width.isNaN()) setDestinationWidth((radius * minContextSize).toFloat())
        else setDestinationRadiusRaw((radius * minContextSize).toFloat())
      }
      if (!width.isInfinite() && !width.isNaN()) {
        if (radius.isInfinite() || radius.isNaN()) setDestinationWidth((width * minContextSize).toFloat())
        else setTransformedWidthRaw((width * minContextSize).toFloat())
      }
      if (!rotation.isInfinite() && !rotation.isNaN()) {
        setSourceRotation(rotation)
      }
      if (!x.isInfinite() && !x.isNaN()) {
        rawSourcePosition()[0] = (x * sourceContextWidth).toFloat()
        sourcePosition.dirty = false
        sourcePosition.onSet()
      }
      if (!y.isInfinite() && !y.isNaN()) {
        rawSourcePosition()[1] = (y * sourceContextHeight).toFloat()
        sourcePosition.dirty = false
        sourcePosition.onSet()
      }
    }
  }

  /**
   * Method to set the rotation in the source context.
   *
   * @param angle is the angle of the vector.
   */
  fun setSourceRotation(angle: Float) {
    destinationRotationView.let {
      if (threadSafe) lock.withLock {
        it.value = angle
        it.dirty = false
        it.onSet()
      } else {
        it.value = angle
        it.dirty = false
        it.onSet()
      }
    }
  }

  /**
   * Change the source position and rotation of the vector
   */
  open fun setSource(x: Float = sourceRawX(), y: Float = sourceRawY(), rotation: Float = sourceRotation()) {
    // The defaults read the current source values, so omitted arguments rewrite the same values
    // after refreshing them.
    setSourceFull(x, y, Float.NaN, Float.NaN, rotation)
  }


  /**
   * Change the source of the vector
   * @param x is the center of the source in the source context.
   * @param y is the center of the source in the source context.
   * @param radius is in the source context. - Use NaN if you won't change.
   * @param raw is the width in the source context. - Use NaN if you won't change.
   * @param rotation is the angle of the vector.
   */
  open fun setSourceFull(x: Float, y: Float, radius: Float, raw: Float, rotation: Float) {
    // Unlike the scaled variant, x, y and rotation are written without a finite check, so a NaN
    // passed here is stored.
    if (threadSafe) lock.withLock {
      if (!radius.isInfinite() && !radius.isNaN()) {
        if (raw.isInfinite() || raw.isNaN()) setDestinationWidth(radius)
        else setDestinationRadiusRaw(radius)
      }
      if (!raw.isInfinite() && !raw.isNaN()) {
        if (radius.isInfinite() || radius.isNaN()) setDestinationWidth(raw)
        else setTransformedWidthRaw(raw)
      }
      setSourceRotation(rotation)
      sourcePosition.value[0] = x
      sourcePosition.value[1] = y
      sourcePosition.dirty = false
      sourcePosition.onSet()
    } else {
      if (!radius.isInfinite() && !radius.isNaN()) {
        if (raw.isInfinite() || raw.isNaN()) setDestinationWidth(radius)
        else setDestinationRadiusRaw(radius)
      }
      if (!raw.isInfinite() && !raw.isNaN()) {
        if (radius.isInfinite() || radius.isNaN()) setDestinationWidth(raw)
        else setTransformedWidthRaw(raw)
      }
      setSourceRotation(rotation)
      sourcePosition.value[0] = x
      sourcePosition.value[1] = y
      sourcePosition.dirty = false
      sourcePosition.onSet()
    }
  }

  /**
   * Set the raw width in the source context.
   */
  fun setTransformedWidthRaw(w: Float) {
    transformedWidthView.let {
      if (threadSafe) lock.withLock {
        it.value = w
        it.dirty = false
        it.onSet()
      } else {
        it.value = w
        it.dirty = false
        it.onSet()
      }
    }
  }

  /**
   * Set the raw source radius and width keeping their ratio, the larger of both becomes [radius].
   *
   * @param radius in the source context
   */
  fun setDestinationWidth(radius: Float) {
    // Same rule for the source-context pair: the larger of raw radius and width takes the new
    // value and the other keeps the ratio. 1 is used when the ratio is not finite.
    val ratio = destinationRadiusRaw() / transformedWidth()
    val finiteRatio = if (!(ratio.isInfinite() || ratio.isNaN())) {
      ratio
    } else 1f
    if (destinationRadiusRaw() >= transformedWidth()) {
      setDestinationRadiusRaw(radius)
      setTransformedWidthRaw(radius / finiteRatio)
    } else {
      setDestinationRadiusRaw(radius * finiteRatio)
      setTransformedWidthRaw(radius)
    }
  }

  /**
   * Set the raw width in the destination context.
   */
  fun setDestinationWidthRaw(w: Float) {
    destinationWidthView.let {
      if (threadSafe) lock.withLock {
        it.value = w
        it.dirty = false
        it.onSet()
      } else {
        it.value = w
        it.dirty = false
        it.onSet()
      }
    }
  }

  /**
   * Set the raw radius in the source context.
   */
  fun setDestinationRadiusRaw(radius: Float) {
    destinationRadiusView.let {
      if (threadSafe) lock.withLock {
        it.value = radius
        it.dirty = false
        it.onSet()
      } else {
        it.value = radius
        it.dirty = false
        it.onSet()
      }
    }
  }

  /**
   * Return the vector to the pool.
   */
  override fun recycle() {
    POOL.recycle(this)
  }

  /**
   * Both sides of every pair are marked dirty while the stored numbers stay. The context size
   * returns to 1 x 1, as at construction.
   */
  override fun reset() {
    inverseTransformation.reset()
    transformation.reset()
    sourceContextWidth = 1.0
    sourceContextHeight = 1.0
    destinationRadiusView.dirty = true
    transformedWidthView.dirty = true
    sourcePositionView.dirty = true
    destinationRotationView.dirty = true
    sourceRadiusView.dirty = true
    destinationWidthView.dirty = true
    destinationPositionView.dirty = true
    rotationView.dirty = true
  }

  /**
   * Change the transformation from the source to the destination context and the size of the source context.
   * A null matrix resets the transformation.
   * Destination values are recalculated from the source values where these are up to date.
   */
  open fun updateTransformation(matrix: Matrix? = null, cx: Double = 1.0, cy: Double = 1.0) {
    when {
      threadSafe -> lock.withLock {
        sourceContextWidth = cx
        sourceContextHeight = cy
        if (matrix == null) {
          transformation.reset()
        } else {
          transformation.set(matrix)
        }
        // The inverse is recomputed right after the matrix is set, because every conversion toward
        // the source side maps through inverseTransformation.
        transformation.invert(inverseTransformation)
        // Exactly one side of each pair ends up dirty here. If the source-side value is up to
        // date, the destination side is marked dirty and recomputed with the new matrix. If the
        // source side is still dirty, the destination value is kept and the source side will be
        // derived from it through the new inverse. The source-side flags themselves are left as
        // they are.
        sourceRadiusView.dirty = !destinationRadiusView.dirty
        destinationWidthView.dirty = !transformedWidthView.dirty
        destinationPositionView.dirty = !sourcePositionView.dirty
        rotationView.dirty = !destinationRotationView.dirty
      }
      else -> {
        sourceContextWidth = cx
        sourceContextHeight = cy
        if (matrix == null) {
          transformation.reset()
        } else {
          transformation.set(matrix)
        }
        transformation.invert(inverseTransformation)
        sourceRadiusView.dirty = !destinationRadiusView.dirty
        destinationWidthView.dirty = !transformedWidthView.dirty
        destinationPositionView.dirty = !sourcePositionView.dirty
        rotationView.dirty = !destinationRotationView.dirty
      }
    }
  }

  /**
   * @see updateTransformation
   */
  open fun updateTransformation(matrix: Matrix?, width: Float, height: Float) = updateTransformation(matrix, width.toDouble(), height.toDouble())

  /**
   * @see updateTransformation
   */
  open fun updateTransformation(matrix: Matrix?, width: Int, height: Int) = updateTransformation(matrix, width.toDouble(), height.toDouble())

  /*
   * The focus area's terms for the values above, as FocusLayer reads and writes them: the settings' values are the
   * source (relative to the image), [centerX], [centerY], [rotation], [radius] and [height] the destination (screen).
   */

  /** Centre relative to the image size; radius and height relative to its shorter side. */
  fun updateFromSettings(x: Float, y: Float, rotation: Float, radius: Float, height: Float) =
    setSourceScaledFull(x.toDouble(), y.toDouble(), radius.toDouble(), height.toDouble(), rotation)

  val centerX: Float get() = destinationX()
  val centerY: Float get() = destinationY()

  var rotation: Float
    get() = destinationRotationRaw()
    @JvmName("setRotationValue") set(value) = setRotation(value)

  var radius: Float
    get() = sourceRadiusValue()
    set(value) = setSourceRadius(value)

  var height: Float
    get() = destinationWidth
    set(value) = setDestinationWidthRaw(value)

  /** Sets the centre, radius and height on the screen, and the rotation in the image. */
  fun copyBounds(x: Float, y: Float, radius: Float, height: Float, rotation: Float) {
    setDestinationFull(x, y, radius, height, Float.NaN)
    setSourceRotation(rotation)
  }

  /** Centre relative to the image size, radius and height relative to its shorter side (the settings' values). */
  val relativeCenterX: Float get() = sourceXNormalized().toFloat()
  val relativeCenterY: Float get() = sourceYNormalized().toFloat()
  val relativeRadius: Float get() = destinationRadiusNormalized().toFloat()
  val relativeHeight: Float get() = transformedWidthScaled().toFloat()

  override fun toString(): String {
    return "TransformedVector(sourceContextWidth=$sourceContextWidth, sourceContextHeight=$sourceContextHeight, transformation=$transformation, sourceRotationRaw=${sourceRotation()}, destinationRotationRaw=${destinationRotationRaw()}, sourceRadiusRaw=${sourceRadius()}, destinationRadiusRaw=${destinationRadius()}, sourcePositionRaw=${rawSourcePosition().contentToString()}, destinationPositionRaw=${rawDestinationPosition().contentToString()})"
  }

  /**
   * Parent reference for poolable object management
   */
  override fun getParent() = parent

  override fun setParent(parent: Recyclable?) {
    this.parent = parent
  }
}
