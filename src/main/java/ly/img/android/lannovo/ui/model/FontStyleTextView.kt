/*
 * Draws the text as one filled outline path instead of using TextView's own drawing: each draw
 * builds the path at ten times the text size, then scales the canvas by 0.1 about the view center
 * and shifts it so the path's bounds sit centered. The paint, path and bounds are fields reused on
 * every draw call.
 */
package ly.img.android.lannovo.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.TextPaint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import geometry.PathBounds

open class FontStyleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        includeFontPadding = false
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    val drawBounds: PathBounds = PathBounds.obtain()
    val drawPaint = TextPaint().apply { this.style = Paint.Style.FILL }
    val drawPath = Path()

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas) {
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface
        drawPaint.textSize = 10 * textSize

        val scaleFactor = 0.1f

        val text = text.toString()
        // Collects the path of the given text
        drawPaint.getTextPath(text, 0, text.length, 0f, 0f, drawPath)
        drawPath.computeBounds(drawBounds, false)

        // Translation follows scaling, so it works in path units: with width 200, bounds left 0
        // and bounds width 1000, dx is -400, which moves the path center from 500 to the pivot at
        // 100, and scaling leaves that point in place.
        canvas.scale(scaleFactor, scaleFactor, width / 2f, height / 2f)
        canvas.translate(
                -drawBounds.getLeft() + (width - drawBounds.getWidth()) / 2f,
                -drawBounds.getTop() + (height - drawBounds.getHeight()) / 2f)

        canvas.drawPath(drawPath, drawPaint)
    }

    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }

}
