/*
 * Keeps one oval GradientDrawable per holder and sets it into the image once. Each bind and each
 * selection change then recolours and restrokes that same drawable instead of creating a new one.
 */
package ly.img.android.lannovo.ui.viewholder

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.Keep
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.ColorItem

/** Shows a [ColorItem] as a round swatch of its colour, ringed while selected. */
@Keep
open class ColorViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<ColorItem, Unit>(v), View.OnClickListener {
    private val image: ImageView? = v.findViewById(R.id.image)
    private val swatch = GradientDrawable().apply { shape = GradientDrawable.OVAL }

    init {
        v.setOnClickListener(this)
        image?.setImageDrawable(swatch)
    }

    override fun bindData(data: ColorItem) {
        swatch.setColor(data.color.color)
        // Stroke width is uiDensity truncated to whole pixels, with a floor of 1, so 2.625 gives 2
        // and 0.75 gives 1. Binding also resets the unselected border, so the selection state must
        // be applied after bindData.
        swatch.setStroke((uiDensity).toInt().coerceAtLeast(1), SWATCH_BORDER)
        itemView.contentDescription = data.name
    }

    override fun setSelectedState(selected: Boolean) {
        super.setSelectedState(selected)
        // Selected rings are three times as wide, so 3 * 2.625 = 7.875 becomes 7 pixels.
        swatch.setStroke((if (selected) 3 * uiDensity else uiDensity).toInt().coerceAtLeast(1), if (selected) SELECTED_BORDER else SWATCH_BORDER)
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    companion object {
        private const val SWATCH_BORDER = 0xFF808080.toInt()
        private const val SELECTED_BORDER = 0xFFFFFFFF.toInt()
    }
}
