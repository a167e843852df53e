package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A container (the library's clip grid) that starts collapsed to its header height and is expanded to show its content. */
open class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isExpanded = false
        private set

    fun expand() {
        isExpanded = true
        layoutParams = layoutParams?.apply { height = LayoutParams.WRAP_CONTENT }
        requestLayout()
    }
}
