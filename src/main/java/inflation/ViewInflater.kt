package inflation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates a layout into a parent view and returns the inflated view. */
object ViewInflater {
    @JvmStatic
    fun inflate(parent: ViewGroup, layoutRes: Int): View {
        val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        parent.addView(view)
        return view
    }
}
