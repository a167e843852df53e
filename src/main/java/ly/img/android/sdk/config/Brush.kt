/*
 * Copies an optional brush configuration onto a SettingsList. applyOn rebuilds the brush tool's
 * option, quick-option and color lists on the UiConfigBrush model and copies the size and hardness
 * limits, then sets default hardness and size on BrushSettings. Every property defaults to null,
 * and a null property leaves the matching setting unchanged, so callers set only what they want to
 * override. BrushAction and BrushCanvasAction values pick which panel items get built.
 */
package ly.img.android.sdk.config

import resources.ColorResources
import resources.IconResources
import brush.BrushSizeIcons
import brush.BrushToolConfig
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.BrushSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigBrush
import ly.img.android.lannovo.ui.panels.item.ColorFillItem
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.panels.item.ThumbnailItem
import ly.img.android.lannovo.ui.panels.item.ColorPickerItem
import config.ColorOption

class Brush {

    /**
     * Default brush size.
     */
    var defaultSize: Float? = null

    /**
     * Default brush hardness.
     */
    var defaultHardness: Float? = null

    /**
     * Default brush color.
     */
    var defaultColor: Color? = null

    /**
     * Palette entries listed after the color picker; each entry must carry a color, otherwise
     * applyOn throws.
     */
    var colors: Array<ColorPalette>? = null

    /**
     * Minimum hardness of the brush.
     */
    var minimumHardness: Float? = null

    /**
     * Maximum hardness of the brush.
     */
    var maximumHardness: Float? = null

    /**
     * Minimum brush size.
     */
    var minimumSize: Float? = null

    /**
     * Maximum brush size.
     */
    var maximumSize: Float? = null

    /**
     * Specifies the list of actions that are shown in the brush tool.
     */
    var actions: Array<BrushAction>? = null

    /**
     * Specifies the list of actions that are available while drawing.
     */
    var canvasActions: Array<BrushCanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {

        // The UI model and the BrushSettings defaults sit in separate try blocks, so a
        // NoClassDefFoundError in this block still lets the defaults below be applied.
        try {
            val brushOptions = settingsList.getSettingsModel(UiConfigBrush::class.java)

            actions?.apply {
                with(brushOptions.optionList) {
                    // The list is rebuilt from scratch in array order, so [SIZE, COLOR] gives the
                    // size thumbnail and then the color fill; a duplicate action adds a duplicate
                    // item, and an empty array leaves the list empty.
                    clear()

                    this@apply.forEach {
                        val item = when (it) {
                            // The fill item takes the brush color BrushSettings holds at the
                            // moment this line runs.
                            BrushAction.COLOR -> ColorFillItem(
                                    4,
                                    settingsList.getSettingsModel(BrushSettings::class.java).brushColorOrDefault
                            )

                            BrushAction.HARDNESS -> ThumbnailItem(
                                    1,
                                    BrushToolConfig.HARDNESS_TITLE,
                                    ImageSource.create(IconResources.ICON_HARDNESS)
                            )

                            BrushAction.SIZE -> ThumbnailItem(
                                    5,
                                    BrushToolConfig.SIZE_TITLE,
                                    ImageSource.create(BrushSizeIcons.ICON)
                            )
                        }
                        add(item)
                    }
                }
            }

            canvasActions?.let { items ->
                with(brushOptions.quickOptionList) {
                    clear()

                    // Groups come in a fixed order (delete, bring to front, then undo and redo)
                    // whatever the order of canvasActions, and listOfNotNull drops only null
                    // entries, so an unselected action leaves an empty group: [UNDO, DELETE] gives
                    // [delete], [], [undo].
                    SpacerItem.addSpacedGroups(list = this,
                            groups = listOfNotNull(
                                    listOfNotNull(
                                            IconItem(7,
                                                    BrushToolConfig.DELETE_TITLE,
                                                    ImageSource.create(IconResources.deleteIcon)
                                            ).takeIf { items.contains(BrushCanvasAction.DELETE) }
                                    ),
                                    listOfNotNull(
                                            IconItem(6,
                                                    BrushToolConfig.BRING_TO_FRONT_TITLE,
                                                    ImageSource.create(IconResources.toFrontIcon)
                                            ).takeIf { items.contains(BrushCanvasAction.BRINGTOFRONT) }
                                    ),
                                    listOfNotNull(
                                            OptionItem(3,
                                                    IconResources.undoIcon,
                                                    false).takeIf { items.contains(BrushCanvasAction.UNDO) },
                                            OptionItem(2,
                                                    IconResources.redoIcon,
                                                    false).takeIf { items.contains(BrushCanvasAction.REDO) }
                                    )
                            )
                    )
                }
            }

            defaultColor?.apply {
                brushOptions.withDefaultBrushColor(value)
            }

            colors?.apply {
                with(brushOptions.getColorList()) {
                    clear()

                    // The picker item always goes first, so a palette of red and blue becomes
                    // picker, red, blue.
                    add(ColorPickerItem(ColorResources.colorPicker))

                    // A palette without a color throws a RuntimeException that the
                    // NoClassDefFoundError handler doesn't catch, so applyOn stops there, keeping
                    // the items added so far and skipping the limits and defaults below.
                    this@apply.forEach {
                        add(ColorItem(it.name, ColorOption(it.color?.value ?: throw RuntimeException(
                                "Sticker color value is not defined"))))
                    }
                }
            }

            // Each limit is copied on its own, so setting only minimumSize keeps the model's
            // existing maximum.
            minimumHardness?.let {
                brushOptions.minimumHardness = it
            }
            maximumHardness?.let {
                brushOptions.maximumHardness = it
            }

            minimumSize?.let {
                brushOptions.minimumSize = it
            }
            maximumSize?.let {
                brushOptions.maximumSize = it
            }

        } catch (e: NoClassDefFoundError) {
            // Skipped when the brush classes are not available.
        }


        // Defaults go to BrushSettings, the state model, rather than to the UI config above.
        try {
            val settingsModel = settingsList.getSettingsModel(BrushSettings::class.java)

            defaultHardness?.let {
                settingsModel.brushHardness = it
            }

            defaultSize?.let {
                settingsModel.brushSize = it
            }
        } catch (e: NoClassDefFoundError) {
            // Skipped when the brush classes are not available.
        }
    }
}
