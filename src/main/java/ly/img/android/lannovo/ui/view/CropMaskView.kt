/*
 * Draws a round crop-mask preview as two concentric circles at the view center: a filled circle
 * and an outline of the same radius. It reads its colors from `CropPreview` attributes just like
 * `CropAspectView`, resolving them per drawable state in `drawableStateChanged`. Those resolved
 * colors are then used in `onDraw`.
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
import transform.R
import kotlin.math.max

/**
 * A view that draw a representation view for the crop mask.
 * Colors can be defined in [R.styleable.CropPreview]
 */
class CropMaskView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

  internal var strokeColorStateList: ColorStateList? = null
  internal var fillColorStateList: ColorStateList? = null
  private var strokeColor: Int = 0
  private var fillColor: Int = 0
  private val density = resources.displayMetrics.density

  init {
    setWillNotDraw(false)
    // The typed array is recycled as soon as both color lists have been read.
    context.theme.obtainStyledAttributes(attrs, R.styleable.CropPreview, defStyleAttr, 0).apply {
      with(TypedValue()) {
        if (getValue(R.styleable.CropPreview_strokeColor, this)) {
          strokeColorStateList = ResourcesCompat.getColorStateList(this@CropMaskView.resources, resourceId, context.theme)
        }
        if (getValue(R.styleable.CropPreview_fillColor, this)) {
          fillColorStateList = ResourcesCompat.getColorStateList(this@CropMaskView.resources, resourceId, context.theme)
        }
      }
    }.recycle()

    // Needed once here so the freshly loaded color lists become real colors before the first draw.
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
      // An unmatched state falls back to the previous color instead of resetting it.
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
    val inset = density * 0.5f

    // `left` and `center` are the x and y of the view center, not edges.
    val left = width/2f
    val center = height/2f
    // The largest of the left, top and bottom padding is taken from the half width (right padding
    // is not read). For example, width 100 and padding 8 give a radius of 42.
    val radius = left - max(paddingLeft, max(paddingTop, paddingBottom))

    // The fill is 65% of the radius minus one inset (42 → 27.3 − inset), so it stays inside the
    // outline drawn next.
    canvas?.drawCircle(left, center, radius * 0.65f - inset, paint)

    paint.apply {
      color = strokeColor
      style = Paint.Style.STROKE
      strokeWidth = inset
    }

    canvas?.drawCircle(left, center, radius * 0.65f, paint)
  }

  companion object

}
