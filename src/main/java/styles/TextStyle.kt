/*
 * Each style sets a paint style and a stroke width scaled to the text size. For example, outlined
 * at text size 50 strokes 2 pixels wide.
 */
package styles

import android.graphics.Paint

/** The text styles a design can pick from. */
enum class TextStyle(private val paintStyle: Paint.Style, private val strokeScale: Float) : Style {
    filled(Paint.Style.FILL, 0f),
    outlined(Paint.Style.STROKE, 0.04f),
    heavy(Paint.Style.FILL_AND_STROKE, 0.03f);

    override fun applyTo(paint: Paint) {
        paint.style = paintStyle
        paint.strokeWidth = paint.textSize * strokeScale
    }

    companion object {
        fun all(): Array<TextStyle> = values()
    }
}
