package ly.img.android.lannovo.ui.widgets

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/** A small popup over [anchor] that shows a value while a touch lasts (e.g. the time while dragging). */
class TouchAction private constructor(private val anchor: View, text: String) {
    private val label = TextView(anchor.context).apply {
        this.text = text
        setTextColor(-0x1)
        setBackgroundColor(0xCC000000.toInt())
        val pad = (6 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
    }

    private val popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /** Shows the popup at [x], [y] of the anchor view. */
    fun show(x: Float, y: Float) {
        val location = IntArray(2).also { anchor.getLocationInWindow(it) }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x.toInt(), location[1] + y.toInt())
    }

    fun update(text: String) {
        label.text = text
    }

    fun dismiss() = popup.dismiss()

    companion object {
        @JvmStatic
        fun create(anchor: View, text: String) = TouchAction(anchor, text)
    }
}
