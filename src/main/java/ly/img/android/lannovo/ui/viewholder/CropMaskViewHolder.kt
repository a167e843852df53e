/*
 * Binds one crop-mask entry in the crop list: its name label, the `CropMaskView` preview and its
 * selected state. `bindData` stores the item and shows the name only for `CropMaskItem` instances.
 * `createAsyncData` requests a 64 dp thumbnail bitmap from the item. Clicks dispatch a selection
 * and then an item click.
 */
package ly.img.android.lannovo.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import config.CropAsset
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.panels.item.CropAspectItem
import ly.img.android.lannovo.ui.panels.item.CropMaskItem
import ly.img.android.lannovo.ui.view.CropMaskView
import transform.R
import kotlin.math.roundToInt

@Keep
open class CropMaskViewHolder @Keep constructor(v: View) :
  ItemListAdapter.ViewHolder<CropAspectItem, Bitmap>(v), View.OnClickListener {
  /**
   * The layout must contain `content_holder`, because this non-null view gets the click listener
   * right away.
   */
  val contentHolder: View = v.findViewById<View>(R.id.content_holder).apply { setOnClickListener(this@CropMaskViewHolder) }
  private val textView: TextView? = v.findViewById(R.id.label)
  private val maskImage: CropMaskView? = v.findViewById(R.id.image)
  private var currentItemData: CropAspectItem? = null

  private val assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
  private val cropAspectAssets = assetConfig.getAssetList(CropAsset::class.java)

  override fun bindData(rawItem: CropAspectItem) {
    currentItemData = rawItem
    // Other `CropAspectItem` kinds produce a null name, which clears the label.
    val typedItemData = if (rawItem is CropMaskItem) rawItem else null

    textView?.text = typedItemData?.getName(cropAspectAssets)
    maskImage?.apply {
      visibility = View.VISIBLE
    }
  }

  /**
   * Null for a null item; otherwise a thumbnail 64 dp wide in pixels.
   */
  override fun createAsyncData(item: CropAspectItem?) = item?.getThumbnailBitmap((64 * uiDensity).roundToInt())


  override fun onClick(v: View) {
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(selected: Boolean) {
    contentHolder.isSelected = selected
  }
}
