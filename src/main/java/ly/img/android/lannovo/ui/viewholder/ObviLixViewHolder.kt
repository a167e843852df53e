/*
 * Shows a row with the ObviLixItem's thumbnail and name, both set during the bind rather than
 * loaded later. The selected state is copied onto the row view, so the layout's selected styling
 * follows it. A click selects the item, then reports the click.
 */
package ly.img.android.lannovo.ui.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.ObviLixItem

/** Shows a text design's preview and name; a click selects it. */
@Keep
open class ObviLixViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<ObviLixItem, Unit>(v), View.OnClickListener {
    private val image: ImageView? = v.findViewById(R.id.image)
    private val label: TextView? = v.findViewById(R.id.label)

    init {
        v.setOnClickListener(this)
    }

    override fun bindData(data: ObviLixItem) {
        image?.setImageBitmap(data.getThumbnailBitmap())
        label?.text = data.name
    }

    override fun setSelectedState(selected: Boolean) {
        super.setSelectedState(selected)
        itemView.isSelected = selected
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }
}
