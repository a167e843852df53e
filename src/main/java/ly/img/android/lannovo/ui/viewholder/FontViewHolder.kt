/*
 * Shows a font row whose label is set to the item's own typeface and its name. A click selects the
 * item first and then reports the click. The label is non-null here, so the row's layout must
 * contain a label view.
 */
package ly.img.android.lannovo.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.FontItem

/** Shows a [FontItem]'s name in its own font. */
@Keep
open class FontViewHolder @Keep constructor(v: View) : ItemListAdapter.ViewHolder<FontItem, Unit>(v), View.OnClickListener {
    private val label: TextView = v.findViewById(R.id.label)

    init {
        v.setOnClickListener(this)
    }

    override fun bindData(data: FontItem) {
        label.typeface = data.typeface
        label.text = data.name
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }
}
