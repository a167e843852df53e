/*
 * Registers itself as the row's click listener at construction. On a click it reports the
 * selection before the item click, so selection listeners run first.
 */
package ly.img.android.lannovo.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.BlendModeItem

/** Binds a [BlendModeItem]'s name to the row's label; a click selects it. */
@Keep
open class BlendModeViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<BlendModeItem, Unit>(v), View.OnClickListener {
    /**
     * Nullable, so a layout without R.id.label simply shows no name.
     */
    private val label: TextView? = v.findViewById(R.id.label)

    init {
        v.setOnClickListener(this)
    }

    override fun bindData(data: BlendModeItem) {
        label?.text = data.name
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }
}
