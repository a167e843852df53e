package ly.img.android.sdk.config

import android.util.Log
import assets.FrameSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigFrame
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem

/**
 * Configures the frames the frame tool lists. A null property leaves the matching setting unchanged.
 */
class FrameClass {
    /** The listed frames to keep, by identifier and in the given order; the "none" frame always stays first. */
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            items?.let { keepConfigured(settingsList.getSettingsModel(UiConfigFrame::class.java).frameList, FrameSource.NONE.id, it) }
        } catch (ex: NoClassDefFoundError) {
        }
    }
}

/** Refills [list] with its "none" item ([noneId]) and then its items named by [items]; unknown identifiers are logged and skipped. */
internal fun <T : IdentifiedOptionItem> keepConfigured(list: MutableList<T>, noneId: String, items: Array<ExistingItem>) {
    val known = list.toList()
    list.retainAll { it.getIdentifier() == noneId }
    for (item in items) {
        if (item.identifier == noneId) continue
        known.firstOrNull { it.getIdentifier() == item.identifier }?.let { list.add(it) }
            ?: Log.i("ConfigLoader", "Does not found item with id ${item.identifier}")
    }
}
