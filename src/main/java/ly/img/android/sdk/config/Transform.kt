package ly.img.android.sdk.config

import config.CropAsset
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.panels.item.CropAspectItem

/**
 * Configures the crop aspects of the transform tool. A null property leaves the matching setting
 * unchanged.
 */
class Transform {
    /** Whether the free crop is offered; false drops it from the aspects, true puts it first when missing. */
    var allowFreeCrop: Boolean? = null

    /**
     * The crop ratios the tool lists, replacing the listed ones in the given order. A ratio with width
     * and height adds its crop asset; one without names a known crop asset by its identifier.
     */
    var items: Array<CropRatio>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val aspectList = settingsList.getSettingsModel(UiConfigAspect::class.java).aspectList
            items?.let { items ->
                aspectList.clear()
                for (item in items) {
                    val id = item.identifier ?: throw RuntimeException("The identifier of a crop ratio is NOT optional")
                    val width = item.width
                    val height = item.height
                    if (width != null && height != null) {
                        settingsList.assetConfig.putAssets(true, CropAsset(id, width, height, false))
                    }
                    aspectList.add(CropAspectItem(id, item.name))
                }
            }

            val freeId = CropAsset.FREE_CROP.id
            when (allowFreeCrop) {
                false -> aspectList.removeAll { it.getIdentifier() == freeId }
                true -> if (aspectList.none { it.getIdentifier() == freeId }) aspectList.add(0, CropAspectItem(freeId))
                null -> {}
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }

    /** A crop ratio of [width]:[height], shown under [name] (else as its ratio). */
    class CropRatio {
        var identifier: String? = null
        var name: String? = null
        var width: Int? = null
        var height: Int? = null
    }
}
