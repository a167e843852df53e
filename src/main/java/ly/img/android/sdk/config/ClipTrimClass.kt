/*
 * Applies the composition tool's canvas actions to the trim quick options of UiConfigComposition.
 * applyOn builds two item groups from canvasActions, delete and play/pause, plus a trailing empty
 * group, and hands them to SpacerItem.addSpacedGroups. A null canvasActions leaves the quick
 * options unchanged.
 */
package ly.img.android.sdk.config

import ui.TitleResources
import ui.IconResources
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem

/**
 * Configures the canvas actions of the composition tool.
 */
class ClipTrimClass {
    /**
     * Specifies the list of actions that are available.
     */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        settingsList.getSettingsModel(UiConfigComposition::class.java).apply {
            canvasActions?.apply {

                // Only DELETE and PLAY_PAUSE are read, so other CanvasAction values are ignored,
                // and the group order is fixed rather than taken from the array; [PLAY_PAUSE,
                // UNDO] gives [], [play/pause], [].
                SpacerItem.addSpacedGroups(list = trimQuickOptions,
                        groups = listOfNotNull(
                                listOfNotNull(
                                        IconItem(3,
                                                TitleResources.TITLE_DELETE,
                                                ImageSource.create(IconResources.ICON_DELETE)
                                        ).takeIf { this@apply.contains(CanvasAction.DELETE) }
                                ),
                                listOfNotNull(
                                        IconToolItem(2,
                                                TitleResources.TITLE_PLAY_PAUSE,
                                                ImageSource.create(IconResources.ICON_PLAY_PAUSE)
                                        ).takeIf { this@apply.contains(CanvasAction.PLAY_PAUSE) }
                                ),
                                emptyList()
                        )
                )
            }
        }
    }
}
