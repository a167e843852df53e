/*
 * Writes optional ObviLix settings into the UiConfigObviLix model of a SettingsList. applyOn
 * rebuilds only the parts whose array is non-null: canvas actions become spaced quick-option
 * groups, palettes replace the color list, and items filter the existing list. A
 * NoClassDefFoundError from any step is swallowed and skips the remaining steps.
 */
package ly.img.android.sdk.config

import config.ColorOption
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigObviLix
import ly.img.android.lannovo.ui.panels.item.ColorPickerItem
import ly.img.android.lannovo.ui.panels.item.IconOptionItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.SmallColorItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.panels.item.ToggleableThumbnailItem
import resources.ColorResources
import resources.IconResources

class Obvilix {
  var canvasActions: Array<ObvilixCanvasAction>? = null
  var items: Array<ExistingItem>? = null
  var colors: Array<ColorPalette>? = null
  @Suppress("ktlint:rule:argument-list-wrapping")
  fun applyOn(settingsList: SettingsList) {

    try {
      val obviLixConfig = settingsList.getSettingsModel(UiConfigObviLix::class.java)

      // An item whose action is absent becomes null through takeIf; for example, [ADD, UNDO] keeps
      // IconOptionItem(5) and OptionItem(3) while their partners are null.
      canvasActions?.run {
        SpacerItem.addSpacedGroups(
          list = obviLixConfig.quickOptionList,
          groups = listOf(
            listOf(
              IconOptionItem(5).takeIf { ObvilixCanvasAction.ADD in this },
              IconOptionItem(2).takeIf { ObvilixCanvasAction.DELETE in this }
            ),
            listOf(
              ToggleableThumbnailItem(0).takeIf { ObvilixCanvasAction.INVERT in this },
              IconOptionItem(1).takeIf { ObvilixCanvasAction.BRINGTOFRONT in this }
            ),
            listOf(
              OptionItem(3, IconResources.undoIcon, false).takeIf { ObvilixCanvasAction.UNDO in this },
              OptionItem(4, IconResources.redoIcon, false).takeIf { ObvilixCanvasAction.REDO in this }
            )
          )
        )
      }

      // The palettes label lets the loop read the palette array while the inner receiver is the
      // color list; clearing first means the picker item always leads.
      colors?.run palettes@{
        obviLixConfig.getColorListItems().run {
          clear()
          add(ColorPickerItem(ColorResources.colorPicker))
          for (color in this@palettes) {
            // A palette without a color throws a RuntimeException that the catch does not handle,
            // leaving earlier entries already added.
            add(
              SmallColorItem(
                color.name,
                ColorOption(
                  color.color?.value
                      ?: throw RuntimeException("ObviLix color value is not defined")
                )

              )
            )
          }
        }
      }
      items?.run {
        // Keeps existing entries in their own order when some configured item has the same
        // identifier; an empty array removes all of them.
        obviLixConfig.obviLixList.retainAll { obviLixItem ->
          any { it.identifier == obviLixItem.identifier }
        }
      }

    } catch (e: NoClassDefFoundError) {
      // Nothing Todo
    }
  }
}
