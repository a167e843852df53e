/*
 * Shows a panel item as a row whose thumbnail is loaded apart from the first bind. The plain
 * bindData sets the name and clears the image, so a recycled row shows no old thumbnail.
 * createAsyncData makes the bitmap, and the two-argument bindData puts it in. A click selects the
 * item, then reports the click.
 */
package ly.img.android.lannovo.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.PanelItem
import kotlin.math.roundToInt

/** Binds a [PanelItem]'s name to the row's label and its thumbnail to the row's image. */
@Keep
open class DefaultViewHolder @Keep constructor(v: View) : ItemListAdapter.ItemViewHolder<PanelItem, Bitmap>(v), View.OnClickListener {
    private val label: TextView? = v.findViewById(R.id.label)
    private val image: ImageView? = v.findViewById(R.id.image)

    init {
        v.setOnClickListener(this)
    }

    override fun bindData(data: PanelItem) {
        label?.text = data.name
        image?.setImageBitmap(null)
    }

    /**
     * The thumbnail side is 48 scaled by uiDensity, e.g. 144 px at a uiDensity of 3; rows without
     * an image view load nothing.
     */
    override fun createAsyncData(item: PanelItem?): Bitmap? =
        if (image != null && item?.hasThumbnail() == true) item.getThumbnailBitmap((48 * uiDensity).roundToInt()) else null

    override fun bindData(data: PanelItem, asyncData: Bitmap) {
        image?.setImageBitmap(asyncData)
    }

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }
}
