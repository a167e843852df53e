/*
 * Rebuilds the focus tool options from the configured list, turning each FocusTool into a
 * FocusOptionItem with a fixed numeric id, in the given order.
 */
package ly.img.android.sdk.config

import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigFocus
import ly.img.android.lannovo.ui.panels.item.FocusOptionItem

class Focus {
    var items: Array<FocusTool>? = null

    fun applyOn(settingsList: SettingsList) {
        try {

            val items = items
            // A null list leaves the model's current items in place, while a non-null list, even
            // an empty one, replaces them.
            if (items != null) {
                val focus = settingsList.getSettingsModel(UiConfigFocus::class.java)
                val focusItems = focus.focusItems
                focusItems.clear()

                var hasNone = false
                // Duplicates are kept, so a repeated tool appears twice.
                for (item in items) {
                    focusItems.add(
                        when (item) {
                            FocusTool.NONE -> run {
                                hasNone = true
                                FocusOptionItem(0)
                            }
                            FocusTool.RADIAL -> FocusOptionItem(1)
                            FocusTool.MIRRORED -> FocusOptionItem(2)
                            FocusTool.LINEAR -> FocusOptionItem(3)
                            FocusTool.GAUSSIAN -> FocusOptionItem(4)
                        }
                    )
                }
                // The "none" option is always offered, as the first entry if it was not configured
                if (!hasNone) {
                    // An empty list therefore ends up with only the none option, id 0.
                    focusItems.add(0, FocusOptionItem(0))
                }
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }
}
