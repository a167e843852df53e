package styles

import android.graphics.Paint

/** A way to paint the text of a layout (filled, outlined...). */
interface Style {
    fun applyTo(paint: Paint)
}
