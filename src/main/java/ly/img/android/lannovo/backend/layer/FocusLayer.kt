package ly.img.android.lannovo.backend.layer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.lannovo.backend.layer.base.BaseLayer
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.FocusSettings
import ly.img.android.lannovo.backend.model.state.FocusSettings.FocusType
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.FloatMath
import ly.img.android.lannovo.utils.FocusBounds
import ly.img.android.lannovo.utils.PointMath
import ly.img.android.lannovo.utils.TouchEvent
import geometry.Matrix
import geometry.PathBounds
import appcontext.ContextHolder
import res.FocusResources

/**
 * Draws and edits the focus area of [FocusSettings].
 */
open class FocusLayer(stateHandler: StateHandler) : BaseLayer(stateHandler) {
  companion object {
    @JvmField
    var startDelayMs = 2000L

    @JvmField
    var durationMs = 500L

    /**
     * The focus types this layer will be able to draw and edit.
     */
    private val supportedFocusTypes = arrayListOf(FocusSettings.FocusType.LINEAR, FocusSettings.FocusType.MIRRORED, FocusSettings.FocusType.RADIAL)

    /**
     * The touch tolerance in dp for hitting a handle or a line.
     */
    @JvmField
    var touchToleranceDp = 24f
  }

  /**
   * Updates the current animation progress and redraws the UI.
   */
  private fun updateAnimationValue(valueAnimator: ValueAnimator) {
    // A value that isn't a Float hides the indicator.
    animationProgress = (valueAnimator.animatedValue as? Float) ?: 0f
    postInvalidateUi()
  }

  /**
   * The progress from 1f (fully visible) to 0f (invisible) of the focus indicator.
   */
  private var animationProgress = 0f
  /**
   * Runs from 1f to 0f, which matches the meaning of animationProgress.
   */
  private val animator =
      ValueAnimator.ofFloat(1f, 0f).apply {
        duration = durationMs
        startDelay = startDelayMs
        addUpdateListener(::updateAnimationValue)
      }
  private val paint =
      Paint().apply {
        style = Paint.Style.STROKE
        color = 0x60FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
      }

  /**
   * The [FocusSettings] connected with this Layer.
   */
  private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)

  /**
   * A bitmap that will be drawn at the center of a focus element.
   */
  private val centerBitmap = BitmapConstants.loadBitmap(ContextHolder.getContext(), FocusResources.CENTER_HANDLE)

  /**
   * A bitmap that will be drawn at the borders of a focus element.
   */
  private val handleBitmap = BitmapConstants.loadBitmap(ContextHolder.getContext(), FocusResources.EDGE_HANDLE)

  /**
   * A matrix used for math operations.
   */
  private val matrix = Matrix.permanent()

  /**
   * Stores the image related FocusBounds scaled to screen size.
   */
  private val imageBounds = FocusBounds.POOL.obtain()

  /**
   * Stores the FocusBounds scaled to screen size.
   */
  private val focusBounds = FocusBounds.POOL.obtain()

  private val ovalRect = RectF()
  private val tempRect = RectF()

  /**
   * Shows the focus indicator fully. While [start] is true it stays visible,
   * otherwise it fades out after the start delay.
   */
  protected fun setAnimationRunning(start: Boolean) {
    // While start is true the fade is cancelled and the indicator stays fully visible. Otherwise
    // the progress is set back to 1 so it stays visible for the start delay (2000 ms by default)
    // and then fades to 0 over the duration (500 ms).
    when {
      start -> {
        animator.cancel()
        animationProgress = 1f
      }
      else -> {
        animationProgress = 1f
        animator.cancel()
        animator.start()
      }
    }
    postInvalidateUi()
  }

  override fun doRespondOnClick(event: TouchEvent): Boolean = false

  override fun onActivated() {
    super.onActivated()
    postInvalidateUi()
  }

  override fun onDeactivated() {
    super.onDeactivated()
    postInvalidateUi()
  }

  /**
   * The different modes in which a event can start.
   */
  protected enum class TouchArea {
    NONE,
    INNER_RADIUS,
    OUTER_RADIUS
  }

  /**
   * Where an edge handle is placed relative to its offset point.
   */
  protected enum class HandleAnchor {
    CENTER,
    BOTTOM
  }

  private fun drawCenterHandle(
      canvas: Canvas,
      pivotX: Float,
      pivotY: Float,
      rotation: Float,
      radius: Float,
  ) {
    canvas.save()
    matrix.reset()
    matrix.setRotate(rotation, pivotX, pivotY)
    canvas.concat(matrix)

    // The bitmap is drawn at its own size but clamped to the circle. A radius of 10 makes it at
    // most 20 × 20.
    val handleWidth = min(centerBitmap.width / 2f, radius)
    val handleHeight = min(centerBitmap.height / 2f, radius)

    tempRect.set(
        pivotX - handleWidth,
        pivotY - handleHeight,
        pivotX + handleWidth,
        pivotY + handleHeight,
    )
    canvas.drawBitmap(centerBitmap, null, tempRect, paint)

    canvas.restore()
  }

  /**
   * Draws an edge handle into the [canvas].
   *
   * This is used to display the draggable edges.
   *
   * @param pivotX Draws the coordinate around this pivot point.
   * @param pivotY Draws the coordinate around this pivot point.
   * @param rotation The rotation that is applied to the draw operation.
   * @param distanceFromCenter The distance of the handle from the pivot point ([pivotX]/[pivotY]).
   * @param anchor Indicates if the handle is placed by its center or by its bottom.
   */
  private fun drawEdgeHandle(
      canvas: Canvas,
      pivotX: Float,
      pivotY: Float,
      rotation: Float,
      distanceFromCenter: Float,
      anchor: HandleAnchor,
  ) {
    canvas.save()
    matrix.reset()
    matrix.setRotate(rotation, pivotX, pivotY)
    canvas.concat(matrix)

    // BOTTOM puts the bitmap's lower edge distanceFromCenter above the pivot in rotated space.
    // CENTER centers the bitmap on that point.
    when (anchor) {
      HandleAnchor.BOTTOM -> {
        tempRect.set(
            pivotX - handleBitmap.width / 2f,
            pivotY - handleBitmap.height - distanceFromCenter,
            pivotX + handleBitmap.width / 2f,
            pivotY - distanceFromCenter,
        )
      }
      HandleAnchor.CENTER -> {
        tempRect.set(
            pivotX - handleBitmap.width / 2f,
            pivotY - handleBitmap.height / 2f - distanceFromCenter,
            pivotX + handleBitmap.width / 2f,
            pivotY + handleBitmap.height / 2f - distanceFromCenter,
        )
      }
    }
    canvas.drawBitmap(handleBitmap, null, tempRect, paint)

    canvas.restore()
  }

  /**
   * This will render the UI of the focus element.
   *
   * @param canvas The canvas that should receive the draw data.
   */
  override fun onDrawUI(canvas: Canvas) {
    // Focus types outside supportedFocusTypes are neither drawn nor edited.
    if (isEnabled && supportedFocusTypes.contains(focusSettings.focusType)) {
      syncBounds()
      focusBounds.updateFromSettings(
          focusSettings.centerX,
          focusSettings.centerY,
          focusSettings.rotation,
          focusSettings.radius,
          focusSettings.height,
      )

      val centerX = focusBounds.centerX
      val centerY = focusBounds.centerY
      val rotation = focusBounds.rotation
      val radius = focusBounds.radius
      val height = focusBounds.height

      // Once the fade reaches 0 nothing is drawn, although the bounds are still synced.
      if (animationProgress > 0f) {
        paint.strokeWidth = 2 * uiDensity
        // This overrides the alpha in the color above. A progress of 0.5 gives an alpha of 64.
        paint.alpha = (128 * animationProgress).roundToInt()

        when (focusSettings.focusType) {
          FocusSettings.FocusType.RADIAL -> {
            ovalRect.set(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius,
            )
            canvas.drawOval(ovalRect, paint)

            drawCenterHandle(canvas, centerX, centerY, rotation, radius)
            drawEdgeHandle(canvas, centerX, centerY, rotation, height, HandleAnchor.BOTTOM)
            // A rotation of +180 places the second handle on the opposite side of the center.
            drawEdgeHandle(canvas, centerX, centerY, rotation + 180, height, HandleAnchor.BOTTOM)
          }
          FocusSettings.FocusType.MIRRORED -> {
            // maxLineWidth
            val maxLineWidth = max(imageRect.width(), imageRect.height()) * 5f

            val points =
                FloatArray(8).apply {
                  set(0, centerX - maxLineWidth)
                  set(1, centerY - radius)
                  set(2, centerX + maxLineWidth)
                  set(3, centerY - radius)
                  set(4, centerX - maxLineWidth)
                  set(5, centerY + radius)
                  set(6, centerX + maxLineWidth)
                  set(7, centerY + radius)
                }
            val rotatedPoints = rotatePoints(centerX, centerY, rotation, points)
            canvas.drawLine(rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3], paint)
            canvas.drawLine(rotatedPoints[4], rotatedPoints[5], rotatedPoints[6], rotatedPoints[7], paint)

            drawCenterHandle(canvas, centerX, centerY, rotation, radius)
            drawEdgeHandle(canvas, centerX, centerY, rotation, height, HandleAnchor.BOTTOM)
            drawEdgeHandle(canvas, centerX, centerY, rotation + 180, height, HandleAnchor.BOTTOM)
          }
          FocusSettings.FocusType.LINEAR -> {
            // maxLineWidth
            val maxLineWidth = max(imageRect.width(), imageRect.height()) * 5f

            val points =
                floatArrayOf(
                    centerX - maxLineWidth,
                    centerY,
                    centerX + maxLineWidth,
                    centerY,
                )
            // The four values are the two rotated end points of the line.
            val (left, top, right, bottom) = rotatePoints(centerX, centerY, rotation, points)

            drawCenterHandle(canvas, centerX, centerY, rotation, radius)
            canvas.drawLine(left, top, right, bottom, paint)

            drawEdgeHandle(canvas, centerX, centerY, rotation, height, HandleAnchor.CENTER)
          }
          else -> Unit
        }
      }
    }
  }

  /**
   * Set when a gesture starts and kept for all of its later move events.
   */
  private var touchArea = TouchArea.NONE

  /**
   * This will resolve the direct touch area target of an event.
   * The result can then be [TouchArea.OUTER_RADIUS] for rotate adjustments,
   * [TouchArea.INNER_RADIUS] to adjust the primary area of an focus type or
   * [TouchArea.NONE] for nothing.
   *
   * @return TouchArea.NONE if no edit points are touched. Else a touch area.
   */
  protected fun resolveTouchArea(screenTouchPos: FloatArray): TouchArea =
      when {
        // The outer radius is checked first, so where both areas overlap the rotate handles win.
        isTouchingOuterRadius(screenTouchPos) -> TouchArea.OUTER_RADIUS
        isTouchingInnerRadius(screenTouchPos) -> TouchArea.INNER_RADIUS
        else -> TouchArea.NONE
      }

  /**
   * Checks if the [screenTouchPos] is on the inner radius.
   *
   * - For [FocusType.RADIAL] it's the circle.
   * - For [FocusType.MIRRORED] it's one of the two mirrored lines.
   *
   * @return true if the given [screenTouchPos] is on the inner radius of this element
   */
  protected fun isTouchingInnerRadius(screenTouchPos: FloatArray): Boolean {
    val distance: Float = when (focusSettings.focusType) {
      // These types have no inner radius to grab.
      FocusType.LINEAR, FocusType.NO_FOCUS, FocusType.GAUSSIAN -> return false
      FocusType.RADIAL -> abs(imageBounds.radius - PointMath.distance(
          screenTouchPos[0],
          screenTouchPos[1],
          imageBounds.centerX,
          imageBounds.centerY,
      ))
      FocusType.MIRRORED -> {
        // Rotate the touch point into the unrotated focus space
        val (_, y2) = rotatePoints(
            imageBounds.centerX,
            imageBounds.centerY,
            -imageBounds.rotation,
            floatArrayOf(screenTouchPos[0], screenTouchPos[1]),
        )

        // This is the distance to the nearer of the two lines at centerY ± radius in unrotated
        // space. With the center at y 500, radius 100 and y2 430, the distances are 30 and 170, so
        // the result is 30.
        min(
            abs(y2 - imageBounds.centerY + imageBounds.radius),
            abs(y2 - imageBounds.centerY - imageBounds.radius),
        )
      }
    }

    // The tolerance is in dp and is scaled to pixels. At a density of 2, 24 dp becomes 48 px.
    return touchToleranceDp * uiDensity >= distance
  }

  /**
   * Checks if the [touchPos] is near one of the edge handles that rotate the element.
   *
   * For [FocusType.LINEAR] only the first handle is checked.
   *
   * @return true if one of the edge handles is touched
   */
  protected fun isTouchingOuterRadius(touchPos: FloatArray): Boolean {
    val (rotVX1, rotVY1, rotVX2, rotVY2) = rotatePoints(
        imageBounds.centerX,
        imageBounds.centerY,
        imageBounds.rotation,
        floatArrayOf(
            imageBounds.centerX,
            imageBounds.centerY - imageBounds.height,
            imageBounds.centerX,
            imageBounds.centerY + imageBounds.height,
        ),
    )

    val dist1 = PointMath.distance(touchPos[0], touchPos[1], rotVX1, rotVY1)
    // LINEAR draws only one edge handle, so the second distance just repeats the first.
    val dist2 = if (focusSettings.focusType != FocusType.LINEAR) {
      PointMath.distance(touchPos[0], touchPos[1], rotVX2, rotVY2)
    } else {
      dist1
    }

    return min(dist2, dist1) <= touchToleranceDp * uiDensity
  }

  /**
   * This uses the shared matrix and writes the rotated coordinates back into points, which is also
   * the array it returns.
   */
  @Synchronized
  protected fun rotatePoints(
      centerX: Float,
      centerY: Float,
      rotation: Float,
      points: FloatArray,
  ): FloatArray {
    matrix.reset()
    matrix.setRotate(rotation, centerX, centerY)
    matrix.mapPoints(points)
    return points
  }

  override fun onMotionEvent(event: TouchEvent) {
    if (isEnabled && supportedFocusTypes.contains(focusSettings.focusType)) {
      when (event.action) {
        // A finger down keeps the indicator visible, and lifting it starts the delayed fade.
        MotionEvent.ACTION_DOWN -> {
          setAnimationRunning(true)
        }
        MotionEvent.ACTION_UP -> {
          setAnimationRunning(false)
        }
      }
      syncBounds()
      val screenEvent = event.screenEvent

      // At gesture start, imageBounds captures the current settings as the reference for the whole
      // gesture.
      if (event.isStart) {
        imageBounds.updateFromSettings(
            focusSettings.centerX,
            focusSettings.centerY,
            focusSettings.rotation,
            focusSettings.radius,
            focusSettings.height,
        )

        // A handle is only resolved when a gesture starts with a single pointer.
        if (event.pointerCount == 1) {
          val touchPos = screenEvent.getPosition(0)
          touchArea = resolveTouchArea(touchPos)

          // For radius and rotation drags the first pointer is pinned to the element center, so
          // the transform difference reads as a scale and rotation about that center and not as a
          // move.
          if ((touchArea == TouchArea.INNER_RADIUS && focusSettings.focusType == FocusType.RADIAL) || touchArea == TouchArea.OUTER_RADIUS) {
            screenEvent.setFixedCenterPoint(imageBounds.centerX, imageBounds.centerY)
          }
        }
      } else {
        // focusBounds is reset to the gesture-start bounds on each move, so the difference is
        // applied to the start state every time and does not add up from event to event.
        focusBounds.copyBounds(
            imageBounds.centerX,
            imageBounds.centerY,
            imageBounds.radius,
            imageBounds.height,
            imageBounds.sourceRotation(),
        )

        // This has to repeat on every move event as well, or the difference would be taken against
        // a point that was never pinned.
        if ((touchArea == TouchArea.INNER_RADIUS && focusSettings.focusType == FocusType.RADIAL) || touchArea == TouchArea.OUTER_RADIUS) {
          screenEvent.setFixedCenterPoint(imageBounds.centerX, imageBounds.centerY)
        }
        val diff = screenEvent.obtainTransformDifference()

        if (touchArea == TouchArea.OUTER_RADIUS) {
          focusBounds.rotation += diff.angleDiff
          focusBounds.height += diff.sizeDelta

          if (focusSettings.focusType == FocusType.LINEAR) {
            // LINEAR keeps its radius at half its height. A height of 300 gives a radius of 150.
            focusBounds.radius = focusBounds.height / 2
          }
        } else if (touchArea == TouchArea.INNER_RADIUS) {
          if (focusSettings.focusType == FocusType.RADIAL) {
            focusBounds.radius += diff.sizeDelta
          } else if (focusSettings.focusType == FocusType.MIRRORED) {
            // The difference points are turned back by the element's rotation, so only their y
            // change across the mirrored lines counts toward the radius.
            val (_, rotatedY1, _, rotatedY2) = rotatePoints(
                imageBounds.centerX,
                imageBounds.centerY,
                transform.mapRotation(-imageBounds.rotation),
                floatArrayOf(diff.x1, diff.y1, diff.x2, diff.y2),
            )
            // The != acts as an exclusive or: the sign of the drag flips when the second point
            // lies above the center, and flips again when the transform is mirrored. With the
            // center at y 500 and no mirroring, moving a point below the center from y 560 to y
            // 580 makes rotatedY2 580, so the radius grows by 20.
            focusBounds.radius += if (rotatedY2 < imageBounds.centerY != transform.isMirrored) rotatedY1 - rotatedY2 else rotatedY2 - rotatedY1
          }
        } else {
          // Moves, rotates and scales the whole focus area
          focusBounds.translateDestination(diff.xDiff, diff.yDiff)
          focusBounds.rotation += diff.angleDiff

          focusBounds.radius *= diff.scale
          focusBounds.height *= diff.scale

          // Keeps the center inside the mapped image area. When it gets clamped, imageBounds moves
          // by the same offset so the start state matches the clamped position.
          val mapBounds = showState.mapBounds(transform, PathBounds.obtain())
          val clampedX = FloatMath.clamp(focusBounds.centerX, mapBounds.left, mapBounds.right)
          val clampedY = FloatMath.clamp(focusBounds.centerY, mapBounds.top, mapBounds.bottom)
          val dx = clampedX - focusBounds.centerX
          val dy = clampedY - focusBounds.centerY
          if (dx != 0f || dy != 0f) {
            imageBounds.setDestinationPosition(imageBounds.centerX + dx, imageBounds.centerY + dy)
          }
          focusBounds.setDestinationPosition(clampedX, clampedY)
          // The bounds come from the PathBounds pool and are returned to it here.
          mapBounds.recycle()
        }

        focusSettings.setBounds(
            focusBounds.relativeCenterX,
            focusBounds.relativeCenterY,
            focusBounds.sourceRotation(),
            focusBounds.relativeRadius,
            focusBounds.relativeHeight,
        )

        diff.recycle()
      }
      // The screen event is recycled here and must not be used after this line.
      screenEvent.recycle()
      postInvalidateUi()
    }
  }

  override fun setImageRect(rect: Rect) {
    postInvalidateUi()
  }

  override fun onShowStateChanged(state: EditorShowState) {
    super.onShowStateChanged(state)
  }

  /**
   * Updates [imageBounds] and [focusBounds] from the transform and the size of the image rect.
   */
  private fun syncBounds() {
    val imageRect = showState.imageRect
    imageBounds.updateTransformation(transform, imageRect.width(), imageRect.height())
    focusBounds.updateTransformation(transform, imageRect.width(), imageRect.height())
  }

  /**
   * All instances of the same class are equal, and hashCode matches that rule.
   */
  override fun equals(other: Any?): Boolean = other != null && this::class.java == other::class.java

  override fun hashCode(): Int = this::class.java.hashCode()

  override fun isRelativeToCrop(): Boolean = false
}
