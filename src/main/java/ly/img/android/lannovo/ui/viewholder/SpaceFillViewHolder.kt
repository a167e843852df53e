package ly.img.android.lannovo.ui.viewholder

import android.view.View
import androidx.annotation.Keep
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.SpacerItem

/** Gives a spacer row the width its [SpacerItem] asks for. */
@Keep
class SpaceFillViewHolder @Keep constructor(v: View) : ItemListAdapter.ViewHolder<SpacerItem, Unit>(v) {
    override fun bindData(data: SpacerItem) {
        itemView.layoutParams = itemView.layoutParams.also { it.width = data.pixelSize }
    }
}
