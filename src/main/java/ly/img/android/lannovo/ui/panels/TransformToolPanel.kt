/*
 * Wires the transform tool to TransformSettings and CropMaskSettings through three lists: crop
 * aspects, crop masks, and a fixed rotate and flip pair built in code. The aspect and mask lists
 * are preselected from the current settings, and every list writes back on click. The crop-asset
 * list is fetched once on attach and shared by the aspect preselection and the aspect click
 * handler. Both settings classes are returned by getHistorySettings.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import config.CropAsset
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.CropMaskSettings
import ly.img.android.lannovo.backend.model.state.TransformSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.panels.item.CropAspectItem
import ly.img.android.lannovo.ui.panels.item.CropMaskItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView

/**
 * The tool panel opened for "imgly_tool_transform": the crop aspects of [UiConfigAspect] (choosing one
 * sets a centred crop of that aspect), its crop masks (into [CropMaskSettings]), rotate (0) and flip (1).
 */
open class TransformToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_tool_transform

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(TransformSettings::class.java, CropMaskSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        val config = stateHandler[UiConfigAspect::class]
        val transformSettings = stateHandler[TransformSettings::class]
        val maskSettings = stateHandler[CropMaskSettings::class]
        // This is a snapshot taken at attach. Crop assets added later are not seen until the panel
        // is attached again.
        val assets = stateHandler[AssetConfig::class].getAssetList(CropAsset::class.java)
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(config.aspectList)
            // A free-crop asset has its id replaced by null before the comparison, so a free-crop
            // item is never matched by the stored aspect id.
            setSelectedItem(config.aspectList.firstOrNull { it.getCropAspectAsset(assets)?.takeUnless { a -> a.isFreeCrop() }?.id == transformSettings.aspectId })
            // Whatever asset the item resolves to in the snapshot is passed to setAspect.
            setOnItemClick { transformSettings.setAspect((it as CropAspectItem).getCropAspectAsset(assets)) }
        }
        view.findViewById<HorizontalListView>(R.id.maskList).adapter = ItemListAdapter().apply {
            setItems(config.maskList)
            // The mask item is matched by radius equality with the current mask radius.
            setSelectedItem(config.maskList.firstOrNull { it.radius == maskSettings.maskRadius })
            setOnItemClick { maskSettings.maskRadius = (it as CropMaskItem).radius }
        }
        view.findViewById<HorizontalListView>(R.id.quickOptionList).adapter = ItemListAdapter().apply {
            // These quick options are built here rather than read from config. Their ids, 0 and 1,
            // are the ones the when below matches.
            setItems(listOf(OptionItem(0, R.drawable.editor_icon_option_rotate, false), OptionItem(1, R.drawable.editor_icon_option_flip_h, false)))
            setOnItemClick {
                when ((it as AbstractOptionItem).getId()) {
                    // Adds a quarter turn and wraps at 360, for example 270 + 90 = 360 becomes 0.
                    // A rotation that starts between 0 and 360 stays in that range.
                    0 -> transformSettings.rotation = (transformSettings.rotation + 90f) % 360f
                    // The current flip state is read and its inverse written, so each tap toggles
                    // it.
                    1 -> transformSettings.setHorizontalFlipped(!transformSettings.isHorizontalFlipped())
                }
            }
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_transform"
    }
}
