/*
 * Binds one crop-aspect entry. The entry can show a static icon, a `CropAspectView` drawn for its
 * ratio, or neither for free crop. Toggle items are resolved to their current variant before
 * binding. Clicking an already selected toggle item flips it and asks for a redraw before the
 * usual selection and click dispatch.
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
import ly.img.android.lannovo.ui.panels.item.ToggleAspectItem
import ly.img.android.lannovo.ui.view.CropAspectView
import ly.img.android.lannovo.ui.widgets.ImageSourceView
import transform.R
import kotlin.math.roundToInt

@Keep
open class CropViewHolder @Keep constructor(v: View) :
  ItemListAdapter.ViewHolder<CropAspectItem, Bitmap>(v), View.OnClickListener {
  val contentHolder: View = v.findViewById<View>(R.id.content_holder).apply { setOnClickListener(this@CropViewHolder) }
  private val textView: TextView? = v.findViewById(R.id.label)
  private val iconView: ImageSourceView? = v.findViewById(R.id.icon)
  private val aspectImage: CropAspectView? = v.findViewById(R.id.image)
  private var currentItemData: CropAspectItem? = null

  private val assetConfig = stateHandler.getStateModel(AssetConfig::class.java)
  private val cropAspectAssets = assetConfig.getAssetList(CropAsset::class.java)

  /**
   * The item must not be null (`!!` throws). A bitmap is made only for items without a static
   * thumbnail, at 64 dp in pixels.
   */
  override fun createAsyncData(item: CropAspectItem?) =
    if (!item!!.hasStaticThumbnail()) item.getThumbnailBitmap((64 * uiDensity).roundToInt()) else null

  override fun bindData(rawItem: CropAspectItem) {
    currentItemData = rawItem

    // A `ToggleAspectItem` shows its current variant; any other item shows itself.
    val itemData = (rawItem as? ToggleAspectItem)?.currentItem() ?: rawItem

    textView?.text = itemData.getName(cropAspectAssets)

    // Exactly one of the icon and the aspect preview is made visible, so a recycled row never
    // shows both.
    if (itemData.hasStaticThumbnail()) {
      iconView?.let {
        it.visibility = View.VISIBLE
        it.setImageSource(itemData.getThumbnailSource())
      }
      aspectImage?.visibility = View.INVISIBLE
    } else {
      iconView?.visibility = View.INVISIBLE

      aspectImage?.let {
        // A missing asset is treated as free crop, which hides the aspect preview.
        val ratio = itemData.getCropAspectAsset(cropAspectAssets) ?: CropAsset.FREE_CROP
        if (ratio.isFreeCrop()) {
          it.visibility = View.INVISIBLE
        } else {
          // Setting `aspect` invalidates the view, so the new ratio is drawn.
          it.aspect = ratio.aspectRatio().toFloat()
          it.visibility = View.VISIBLE
        }
      }
    }
  }

  override fun bindData(item: CropAspectItem, bitmap: Bitmap) {
    iconView?.setImageBitmap(bitmap)
  }

  override fun onClick(v: View) {
    // Clicking an already selected toggle item toggles it and redraws the list
    if (contentHolder.isSelected) {
      // Copied to a local so the smart cast to `ToggleAspectItem` holds.
      val currentItemData = this.currentItemData
      if (currentItemData is ToggleAspectItem) {
        currentItemData.toggle()
        // Redraws the list, because the toggled variant changes the name and preview shown.
        dispatchInvalidate()
      }
    }
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(selected: Boolean) {
    contentHolder.isSelected = selected
  }
}
