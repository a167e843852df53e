/*
 * Draws a preview rectangle whose shape follows the `aspect` ratio, filled with one color and
 * outlined with another, centered inside the view's padding. Colors come from the `CropPreview`
 * stroke and fill attributes as state lists. `drawableStateChanged` resolves them into plain ints,
 * and `onDraw` reads those ints. Setting `aspect` invalidates the view, so the next `onDraw`
 * builds both rectangles from the new ratio.
 */
package ly.img.android.lannovo.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import geometry.PathBounds
import transform.R
import kotlin.math.floor

/**
 * A view that draw a representation view for the crop aspect.
 * Colors can be defined in [R.styleable.CropPreview]
 */
class CropAspectView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

  /**
   * Stays null when the attribute is absent, and then `strokeColor` keeps its last value.
   */
  internal var strokeColorStateList: ColorStateList? = null
  internal var fillColorStateList: ColorStateList? = null
  /**
   * Resolved from the state list in `drawableStateChanged`; it starts at 0, so a missing attribute
   * draws nothing visible.
   */
  private var strokeColor: Int = 0
  private var fillColor: Int = 0
  private val density = resources.displayMetrics.density
  var aspect: Float = 0f
    set(value) {
      field = value
      invalidate()
    }

  /**
   * Runs `drawableStateChanged` once at the end, because the color lists only exist after the
   * attributes are read, and without this call the colors would stay 0 until the first state
   * change.
   */
  init {
    setWillNotDraw(false)
    val retrieveAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CropPreview, defStyleAttr, 0)
    with(TypedValue()) {
      if (retrieveAttributes.getValue(R.styleable.CropPreview_strokeColor, this)) {
        strokeColorStateList =
          ResourcesCompat.getColorStateList(resources, resourceId, context.theme)
      }
      if (retrieveAttributes.getValue(R.styleable.CropPreview_fillColor, this)) {
        fillColorStateList =
          ResourcesCompat.getColorStateList(resources, resourceId, context.theme)
      }
    }
    retrieveAttributes.recycle()

    drawableStateChanged()
  }

  val paint by lazy {
    Paint().apply {
      isAntiAlias = true
      isFilterBitmap = true
    }
  }

  override fun drawableStateChanged() {
    super.drawableStateChanged()
    val drawableState = drawableState

    strokeColorStateList?.let {
      // The previous color is the fallback, so a state the list does not match keeps the last
      // resolved color.
      strokeColor = it.getColorForState(drawableState, strokeColor)
    }
    fillColorStateList?.let {
      fillColor = it.getColorForState(drawableState, fillColor)
    }
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    paint.apply {
      color = fillColor
      style = Paint.Style.FILL
      strokeWidth = 0f
    }
    // Half a pixel per density unit: 1 px at density 2. This is both the stroke width and how far
    // the fill is shrunk, so the fill sits under the outline.
    val inset = density * 0.5f


    // The fill rect is requested for an `aspect`:1 ratio in the padded area minus `inset`, so it
    // is slightly smaller than the border rect below.
    val boundsRect = PathBounds.generateCenteredRect(
      aspect.toDouble(), 1.0,
      width.toDouble() - paddingLeft - paddingRight - inset,
      height.toDouble() - paddingTop - paddingBottom - inset)
    // Shifts the fill into padded coordinates, half an inset in, rounded down: padding 4 and inset
    // 1 give floor(4.5) = 4.
    boundsRect.offset(
      floor(paddingLeft + inset / 2.0).toFloat(),
      floor(paddingTop + inset / 2.0).toFloat())
    canvas?.drawRect(boundsRect, paint)
    // The rect is recycled right after drawing and must not be touched afterwards.
    boundsRect.recycle()

    paint.apply {
      color = strokeColor
      style = Paint.Style.STROKE
      strokeWidth = inset
    }
    val borderRect = PathBounds.generateCenteredRect(
      aspect.toDouble(), 1.0,
      width.toDouble() - paddingLeft - paddingRight,
      height.toDouble() - paddingTop - paddingBottom)
    borderRect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
    canvas?.drawRect(borderRect, paint)
    borderRect.recycle()
  }

  companion object

}
