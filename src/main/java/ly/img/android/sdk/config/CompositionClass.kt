package ly.img.android.sdk.config

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import resources.IconResources
import resources.R

/**
 * Configures the video composition tool. A null property leaves the matching setting unchanged.
 */
class CompositionClass {
    /** Whether several clips may be composed. */
    var enabled: Boolean? = null

    /** Whether the composition tool offers adding a video. */
    var allowAddVideo: Boolean? = null

    /** Specifies the actions shown with the clips: PLAY_PAUSE, UNDO and REDO. */
    var canvasActions: Array<CanvasAction>? = null

    /** The clip trim tool opened from a clip of the composition. */
    var clipTrim: ClipTrimClass? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val config = settingsList.getSettingsModel(UiConfigComposition::class.java)
            enabled?.let { config.isCompositionEnabled = it }
            allowAddVideo?.let { config.isAddVideoEnabled = it }

            // The configured actions replace the quick options; play/pause and undo/redo are a group each.
            canvasActions?.let { actions ->
                SpacerItem.addSpacedGroups(list = config.compositionQuickOptions, groups = listOf(
                    listOfNotNull(IconItem(0, R.string.composition_play_pause, ImageSource.create(IconResources.playPauseOption))
                        .takeIf { CanvasAction.PLAY_PAUSE in actions }),
                    listOfNotNull(
                        IconItem(1, R.string.composition_undo, ImageSource.create(R.drawable.editor_icon_undo)).takeIf { CanvasAction.UNDO in actions },
                        IconItem(2, R.string.composition_redo, ImageSource.create(R.drawable.editor_icon_redo)).takeIf { CanvasAction.REDO in actions })
                ))
            }

            clipTrim?.applyOn(settingsList)
        } catch (ex: NoClassDefFoundError) {
        }
    }
}
