package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The sticker tool's grid area: [collapse] shows it at its layout height, [minimize] folds it away so the image and the
 * placed sticker can be seen.
 */
open class DraggableExpandView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var layoutHeight = -1

    val isMinimized: Boolean
        get() = layoutParams?.height == 0

    fun collapse() = setHeight(layoutHeight)

    fun minimize() = setHeight(0)

    private fun setHeight(height: Int) {
        val params = layoutParams ?: return
        if (layoutHeight == -1) layoutHeight = params.height
        params.height = height
        layoutParams = params
    }
}
