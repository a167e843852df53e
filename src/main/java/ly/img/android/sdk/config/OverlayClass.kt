package ly.img.android.sdk.config

import assets.OverlaySource
import blending.BlendMode
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigOverlay

/**
 * Configures the overlays and blend modes the overlay tool lists. A null property leaves the
 * matching setting unchanged.
 */
class OverlayClass {
    /** The listed overlays to keep, by identifier and in the given order; the "none" overlay always stays first. */
    var items: Array<ExistingItem>? = null

    /** The listed blend modes to keep, in the given order. */
    var blendModes: Array<BlendMode>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val config = settingsList.getSettingsModel(UiConfigOverlay::class.java)
            items?.let { keepConfigured(config.overlayList, OverlaySource.NONE.id, it) }
            blendModes?.let { modes ->
                val known = config.blendModeList.toList()
                config.blendModeList.clear()
                modes.mapNotNullTo(config.blendModeList) { mode -> known.firstOrNull { it.blendMode == mode } }
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }
}
