package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A list area (the sticker grid, the library's clip grid): [collapse] shows it at its layout height, [expand] shows all
 * its content, [minimize] folds it away so the image and the placed sticker can be seen.
 */
open class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var layoutHeight = -1

    var isExpanded = false
        private set

    val isMinimized: Boolean
        get() = layoutParams?.height == 0

    fun expand() {
        isExpanded = true
        setHeight(LayoutParams.WRAP_CONTENT)
    }

    fun collapse() {
        isExpanded = false
        setHeight(layoutHeight)
    }

    fun minimize() {
        isExpanded = false
        setHeight(0)
    }

    private fun setHeight(height: Int) {
        val params = layoutParams ?: return
        if (layoutHeight == -1) layoutHeight = params.height
        params.height = height
        layoutParams = params
    }
}
