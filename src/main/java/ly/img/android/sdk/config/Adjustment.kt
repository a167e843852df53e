package ly.img.android.sdk.config

import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigAdjustment

/**
 * Configures the adjustment tool. A null property leaves the matching setting unchanged.
 */
class Adjustment {
    /**
     * The adjustments the tool lists, in the given order, by the names of the ColorAdjustmentSettings
     * values (brightness, contrast, saturation, exposure, gamma, clarity, shadow, highlight, blacks,
     * whites, temperature, sharpness); unknown names are not shown.
     */
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            items?.let { items ->
                with(settingsList.getSettingsModel(UiConfigAdjustment::class.java).adjustmentList) {
                    clear()
                    items.mapNotNullTo(this) { it.identifier }
                }
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }
}
