/*
 * Writes optional text-tool settings into UiConfigText and the asset config of a SettingsList.
 * applyOn first collects the default and extra font pack items into a lookup list, and a missing
 * pack is skipped. Each non-null setting then rebuilds its part: actions become option items,
 * canvas actions become spaced groups, fonts are resolved from the packs or registered as assets,
 * and palettes replace the color lists behind a picker item. A NoClassDefFoundError ends the call
 * silently, while RuntimeExceptions for missing ids or colors propagate.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import assets.ColorSource
import assets.FontAsset
import datasource.DataSourceIdItemList
import defaultfonts.DefaultFontPack
import extrafonts.ExtraFontPack
import ly.img.android.lannovo.backend.layer.TextLayerRenderer
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigText
import ly.img.android.lannovo.ui.panels.item.AlignmentItem
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.ColorOptionItem
import ly.img.android.lannovo.ui.panels.item.ColorPickerItem
import ly.img.android.lannovo.ui.panels.item.CanvasActionItem
import ly.img.android.lannovo.ui.panels.item.FontItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.SimpleOptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import resources.ColorResources
import resources.IconResources

class Text {
  var actions: Array<TextAction>? = null
  var allowEmojis: Boolean = false
  var textColors: Array<ColorPalette>? = null
  var backgroundColors: Array<ColorPalette>? = null
  var defaultTextColor: Color? = null
  var fonts: Array<FontElement>? = null
  var canvasActions: Array<StickerCanvasAction>? = null

  @Suppress("ktlint:rule:argument-list-wrapping")
  fun applyOn(settingsList: SettingsList) {
    try {
      // Each pack has its own catch, so one missing pack still leaves the other's items available
      // for lookup by id.
      val fontDS = DataSourceIdItemList<FontItem>().apply {
        try {
          DefaultFontPack.getFontPack().also {
            addAll(it)
          }
        } catch (e: NoClassDefFoundError) {
          // Nothing Todo
        }
        try {
          ExtraFontPack.getFontPack().also {
            addAll(it)
          }
        } catch (e: NoClassDefFoundError) {
          // Nothing Todo
        }
      }
      val assetConfig = settingsList.assetConfig
      val textConfig = settingsList.getSettingsModel(UiConfigText::class.java)


      // Rebuilt in array order, so duplicate actions give duplicate items; the when covers every
      // TextAction.
      actions?.run {
        val actionList = textConfig.actionList
        actionList.clear()

        for (action in this) {
          actionList.add(
            when (action) {
              TextAction.FONT -> SimpleOptionItem(
                2
              )
              // COLOR and BACKGROUNDCOLOR use the same item type and differ only in the first
              // argument, 3 versus 4.
              TextAction.COLOR -> ColorOptionItem(
                3,
                0
              )
              TextAction.BACKGROUNDCOLOR -> ColorOptionItem(
                4,
                0
              )
              TextAction.DURATION -> SimpleOptionItem(
                13
              )
              TextAction.ALIGNMENT -> AlignmentItem(5, Paint.Align.CENTER)
            }
          )
        }
      }

      // Absent actions become null entries; BRINGTOFRONT alone forms the middle group.
      canvasActions?.run {
        SpacerItem.addSpacedGroups(
          list = textConfig.canvasActionList,
          groups = listOf(
            listOf(
              CanvasActionItem(0).takeIf { StickerCanvasAction.ADD in this },
              CanvasActionItem(9)
                .takeIf { StickerCanvasAction.DELETE in this }
            ),
            listOf(CanvasActionItem(8).takeIf { StickerCanvasAction.BRINGTOFRONT in this }),
            listOf(
              OptionItem(11, IconResources.undoIcon, false).takeIf { StickerCanvasAction.UNDO in this },
              OptionItem(12, IconResources.redoIcon, false).takeIf { StickerCanvasAction.REDO in this }
            )
          )
        )
      }

      // Clearing here means a non-null array replaces the list even when none of its fonts
      // resolve.
      fonts?.run {
        textConfig.fontList.clear()
        for (font in this) {
          // A missing identifier throws past the catch and leaves fontList partly filled.
          val id = font.identifier ?: throw RuntimeException("Font identifier needs to be not null")

          // use the font from the loaded font packs if available
          var item = fontDS[id]?.apply {
            // The pack item itself is renamed, so the object held in fontDS changes too; without a
            // custom name it keeps the pack's name.
            @Suppress("ktlint:rule:max-line-length")
            val customName = font.name
            if (customName != null) {
              name = customName
            }
          }
          // otherwise register the custom font as asset
          if (item == null) {
            // A font that is in no pack needs a URI. For example, id "x" with a URI registers
            // FontAsset("x", uri) and adds FontItem("x", name).
            val assetSource = font.fontURI?.uri
            if (assetSource != null) {
              assetConfig.putAssets(true, FontAsset(id, assetSource))
              item = FontItem(id, font.name)
            }
          }

          if (item != null) {
            textConfig.fontList.add(item)
          } else {
            // A font with neither a pack entry nor a URI is logged and skipped, so the list can
            // end up shorter than the array.
            Log.e("ConfigLoader", "Cant find font with id $id")
          }

        }
      }

      // if no fonts should be added, fall back to default font pack
      if (fonts == null) {
        // Only a null array reaches this; an empty array leaves fontList empty. This call is
        // outside the per-pack catches, so a missing pack class ends the call here and the color
        // steps are skipped.
        @Suppress("ktlint:rule:max-line-length")
        textConfig.setDefaultFontList(DefaultFontPack.getFontPack())
      }

      defaultTextColor?.run {
        textConfig.setDefaultTextColor(this.value)
      }

      // The palettes label gives the loop the palette array; a color without a value throws and
      // stops the rebuild midway.
      textColors?.run palettes@{
        textConfig.textColorList.run {
          clear()
          add(ColorPickerItem(ColorResources.colorPicker))

          for (color in this@palettes) {
            add(
              ColorItem(
                color.name,
                ColorSource(
                  color.color?.value ?: throw RuntimeException("Text color value is not defined")
                )
              )
            )
          }
        }
      }

      // Mirrors the text colors but fills backgroundColorList, and has its own error message.
      backgroundColors?.run palettes@{
        textConfig.backgroundColorList.run {
          clear()
          add(ColorPickerItem(ColorResources.colorPicker))

          for (color in this@palettes) {

            add(
              ColorItem(
                color.name,
                ColorSource(
                  color.color?.value ?: throw RuntimeException("Text background color value is not defined")
                )
              )
            )
          }
        }
      }
      // A static setting written on every call that gets this far, so the default false overwrites
      // an earlier true.
      TextLayerRenderer.strokeEnabled = allowEmojis

    } catch (e: NoClassDefFoundError) {
      // Nothing todo
    }
  }
}
