/*
 * Copies an editor configuration onto a SettingsList through applyOn, where each top-level field
 * is an optional section and a null section is skipped. applyOn rebuilds the main tool menu, sets
 * crop, zoom and single-tool options, and passes each section its own applyOn call. It also fills
 * the quick-options list with main canvas actions and writes snapping values into static fields
 * shared by StickerLayer, TextLayerRenderer and ObviLixLayer. Direct accesses to UI models and
 * layer statics sit in separate try blocks catching NoClassDefFoundError, so a class missing for
 * one layer does not stop the others from being set.
 */
package ly.img.android.sdk.config

import adjustment.AdjustmentToolConfig
import android.util.Log
import audio.AudioOverlayToolConfig
import brush.BrushToolConfig
import composition.CompositionToolConfig
import filter.FilterToolConfig
import focus.FocusToolConfig
import frame.FrameToolConfig
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.layer.TextLayerRenderer
import ly.img.android.lannovo.backend.layer.ObviLixLayer
import ly.img.android.lannovo.backend.layer.StickerLayer
import ly.img.android.lannovo.backend.model.state.EditorShowState
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigAspect
import ly.img.android.lannovo.ui.model.state.UiConfigMainMenu
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import overlay.OverlayToolConfig
import feature.Feature
import product.Product
import resources.ColorResources
import resources.IconResources
import sticker.StickerToolConfig
import text.TextToolConfig
import obvilix.ObviLixToolConfig
import transform.TransformToolConfig
import trim.TrimToolConfig

class Configuration {
  /**
   * A null array leaves the main tool menu untouched; any non-null array replaces it, so an empty
   * array yields an empty menu.
   */
  var tools: Array<Tool>? = null
  var theme: String? = null
  /**
   * Only false has an effect, clearing one gesture flag in applyOn; null and true leave the flags
   * as they are.
   */
  var enableZoom: Boolean? = null
  var forceCrop: Boolean? = null
  /**
   * Only false is written to the menu model; true or null keep whatever singleToolUse value it
   * already holds.
   */
  var singleToolUse: Boolean? = null

  var composition: CompositionClass? = null
  var snapping: Snapping? = null
  var mainCanvasActions: Array<MainCanvasAction>? = null
  var adjustment: Adjustment? = null
  var audio: AudioClass? = null
  var brush: Brush? = null
  var custom: Custom? = null
  var export: Export? = null
  /**
   * These five sections start as default instances, so their applyOn runs even if never assigned;
   * setting the field to null is the only way to skip them.
   */
  var filter: FilterClass? = FilterClass()
  var focus: Focus? = null
  var frame: FrameClass? = FrameClass()
  var overlay: OverlayClass? = OverlayClass()
  var sticker: StickerClass? = StickerClass()
  var text: Text? = Text()
  var obvilix: Obvilix? = null
  var transform: Transform? = null
  var trim: TrimClass? = null
  var watermark: WatermarkClass? = null

  /**
   * Applies the current loaded configuration to the instance of the [SettingsList].
   *
   * @param settingsList to apply the configuration to.
   *
   * Parts whose SDK classes are missing at runtime are skipped silently.
   */
  @Suppress("ReplaceNotNullAssertionWithElvisReturn")
  fun applyOn(settingsList: SettingsList) {
    try {
      // The menu is rebuilt only when tools is non-null; any NoClassDefFoundError raised while
      // building it ends the rebuild and is swallowed by the catch below.
      this.tools?.also { tools ->
        with(settingsList.getSettingsModel(UiConfigMainMenu::class.java).toolList) {
          // Trim is only offered when the product is the video editor.
          fun hasFeature(settingsList: SettingsList, feature: Feature): Boolean {
            // Example: with Feature.TRIM enabled but a product other than VESDK this returns
            // false; for every other feature only settingsList.hasFeature decides.
            return settingsList.hasFeature(feature) && (feature != Feature.TRIM || settingsList.product == Product.VESDK)
          }

          // Clearing first means the menu ends up in exactly the order of tools, and a tool listed
          // twice is added twice, since nothing removes duplicates.
          clear()
          for (tool in tools) {
            // Each branch yields null when its feature check fails, and the trailing ?.also then
            // skips add; e.g. tools = [FILTER, TRIM] on a non-VESDK product adds only the filter
            // item.
            when (tool) {
              Tool.ADJUSTMENT -> ToolPanelItem("imgly_tool_adjustment", AdjustmentToolConfig.title, ImageSource.create(IconResources.toolAdjustment)).takeIf { hasFeature(settingsList, Feature.ADJUSTMENTS) }

              Tool.AUDIO -> ToolPanelItem("imgly_tool_audio_overlay_options", AudioOverlayToolConfig.title, ImageSource.create(IconResources.toolAudio)).takeIf { hasFeature(settingsList, Feature.AUDIO) }

              Tool.BRUSH -> ToolPanelItem("imgly_tool_brush", BrushToolConfig.title, ImageSource.create(IconResources.toolBrush)).takeIf { hasFeature(settingsList, Feature.BRUSH) }

              Tool.COMPOSITION -> ToolPanelItem("imgly_tool_composition", CompositionToolConfig.title, ImageSource.create(IconResources.toolComposition)).takeIf { hasFeature(settingsList, Feature.COMPOSITION) }

              Tool.FILTER -> ToolPanelItem("imgly_tool_filter", FilterToolConfig.title, ImageSource.create(IconResources.toolFilter)).takeIf { hasFeature(settingsList, Feature.FILTER) }

              Tool.FOCUS -> ToolPanelItem("imgly_tool_focus", FocusToolConfig.title, ImageSource.create(IconResources.toolFocus)).takeIf { hasFeature(settingsList, Feature.FOCUS) }

              Tool.FRAME -> ToolPanelItem("imgly_tool_frame", FrameToolConfig.title, ImageSource.create(IconResources.toolFrame)).takeIf { hasFeature(settingsList, Feature.FRAME) }

              Tool.OVERLAY -> ToolPanelItem("imgly_tool_overlay", OverlayToolConfig.title, ImageSource.create(IconResources.toolOverlay)).takeIf { hasFeature(settingsList, Feature.OVERLAY) }

              Tool.STICKER -> ToolPanelItem("imgly_tool_sticker_selection", StickerToolConfig.title, ImageSource.create(IconResources.toolSticker)).takeIf { hasFeature(settingsList, Feature.STICKER) }

              Tool.TEXT -> ToolPanelItem("imgly_tool_text", TextToolConfig.title, ImageSource.create(IconResources.toolText)).takeIf { hasFeature(settingsList, Feature.TEXT) }

              // OBVILIX is gated on Feature.TEXT_DESIGN and registered under the text-design tool
              // id, not an id built from its own name.
              Tool.OBVILIX -> ToolPanelItem("imgly_tool_text_design", ObviLixToolConfig.title, ImageSource.create(IconResources.toolObviLix)).takeIf { hasFeature(settingsList, Feature.TEXT_DESIGN) }

              Tool.TRANSFORM -> ToolPanelItem("imgly_tool_transform", TransformToolConfig.title, ImageSource.create(IconResources.toolTransform)).takeIf { hasFeature(settingsList, Feature.TRANSFORM) }

              Tool.TRIM -> ToolPanelItem("imgly_tool_trim", TrimToolConfig.title, ImageSource.create(IconResources.toolTrim)).takeIf { hasFeature(settingsList, Feature.TRIM) }
            }?.also { add(it) }
          }
        }
      }
    } catch (e: NoClassDefFoundError) {
    }

    // Must run before transform.applyOn below: an unset allowFreeCrop becomes false in time for
    // that call, while an explicit true is kept.
    if (forceCrop == true) {
      try {
        settingsList.getSettingsModel(UiConfigAspect::class.java).forceCropMode = UiConfigAspect.ForceCropMode.SHOW_TOOL_ALWAYS
        this.transform?.also { transform ->
          if (transform.allowFreeCrop == null) {
            transform.allowFreeCrop = false
          }
        }
      } catch (e: NoClassDefFoundError) {
      }
    }

    this.transform?.applyOn(settingsList)
    this.adjustment?.applyOn(settingsList)
    this.brush?.applyOn(settingsList)

    if (enableZoom == false) {
      try {
        // Removes the bit with value 2 only when it is set; without the check, -= on flags lacking
        // that bit would change other bits. Example: flags 3 becomes 1, flags 1 stays 1.
        if (EditorShowState.gestureFlags and 2 == 2) {
          EditorShowState.gestureFlags -= 2
        }
      } catch (e: NoClassDefFoundError) {
      }
    }

    if (singleToolUse == false) {
      try {
        settingsList.getSettingsModel(UiConfigMainMenu::class.java).singleToolUse = false
      } catch (e: NoClassDefFoundError) {
      }
    }

    (this.export ?: Export()).applyOn(settingsList)
    // Export, applied just above, falls back to a fresh Export() when unset, so its defaults
    // always reach the settings.
    this.filter?.applyOn(settingsList)
    this.focus?.applyOn(settingsList)
    this.frame?.applyOn(settingsList)
    this.audio?.applyOn(settingsList)
    this.composition?.applyOn(settingsList)

    this.mainCanvasActions?.also { mainCanvasActions ->
      try {
        with(settingsList.getSettingsModel(UiConfigMainMenu::class.java)) {
          // Three groups are built in fixed order: background removal and sound, then play/pause,
          // then undo and redo. filterNotNull drops actions absent from mainCanvasActions, so
          // [UNDO] gives two empty groups and one holding the undo item. How groups and spacers
          // are placed in quickOptionsList is up to addSpacedGroups.
          SpacerItem.addSpacedGroups(
              list = quickOptionsList,
              groups = listOf(
                  listOf(
                      IconToolItem(4, ColorResources.bgRemoval, ImageSource.create(IconResources.bgRemoval)).takeIf { mainCanvasActions.contains(MainCanvasAction.REMOVE_BACKGROUND) },
                      IconToolItem(3, ColorResources.videoOption, ImageSource.create(IconResources.muteUnmute)).takeIf { mainCanvasActions.contains(MainCanvasAction.SOUND_ON_OFF) }
                  ).filterNotNull(),
                  listOf(
                      IconToolItem(2, ColorResources.videoOption, ImageSource.create(IconResources.playPauseOption)).takeIf { mainCanvasActions.contains(MainCanvasAction.PLAY_PAUSE) }
                  ).filterNotNull(),
                  listOf(
                      OptionItem(0, IconResources.undoIcon, false).takeIf { mainCanvasActions.contains(MainCanvasAction.UNDO) },
                      OptionItem(1, IconResources.redoIcon, false).takeIf { mainCanvasActions.contains(MainCanvasAction.REDO) }
                  ).filterNotNull()
              )
          )
        }
      } catch (e: NoClassDefFoundError) {
      }
    }

    this.overlay?.applyOn(settingsList)

    // All snapping targets are static fields on the layer classes, so values set here apply to
    // every later layer and persist across calls; a null snapping, rotation or position section
    // leaves the earlier values in place.
    this.snapping?.also {
      it.rotation?.also { rotation ->

        if (rotation.enabled == false) {

          try {
            // An empty array leaves no rotation snap points; the text and ObviLix classes get the
            // same empty value below.
            StickerLayer.SORTED_ROTATION_SNAP_POINTS = FloatArray(0)
          } catch (e: NoClassDefFoundError) {
          }

          try {
            TextLayerRenderer.defaultAngleSteps = FloatArray(0)
          } catch (e: NoClassDefFoundError) {
          }

          try {
            ObviLixLayer.SORTED_ROTATION_SNAP_POINTS = FloatArray(0)
          } catch (e: NoClassDefFoundError) {
          }

        } else {
          if (rotation.snapToAngles != null) {
            val snapToAngles = rotation.snapToAngles!!
            // The angles are copied into one new FloatArray shared by all three classes. No
            // sorting is done here, so the given order is what SORTED_ROTATION_SNAP_POINTS
            // receives.
            FloatArray(snapToAngles.size) { index -> snapToAngles[index] }.also { snapPoints ->

              try {
                StickerLayer.SORTED_ROTATION_SNAP_POINTS = snapPoints
              } catch (e: NoClassDefFoundError) {
              }

              try {
                TextLayerRenderer.defaultAngleSteps = snapPoints
              } catch (e: NoClassDefFoundError) {
              }

              try {
                ObviLixLayer.SORTED_ROTATION_SNAP_POINTS = snapPoints
              } catch (e: NoClassDefFoundError) {
              }
            }
          }

          // Rotation and position thresholds write the same SNAP_RANGE_IN_DP fields. Position runs
          // later, so rotation.threshold 20 with position.threshold 10 ends at 10. Neither is
          // written when its section has enabled set to false.
          if (rotation.threshold != null) {
            val threshold = rotation.threshold!!.toFloat()
            try {
              StickerLayer.SNAP_RANGE_IN_DP = threshold
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.SNAP_RANGE_IN_DP = threshold
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.SNAP_RANGE_IN_DP = threshold
            } catch (e: NoClassDefFoundError) {
            }
          }
        }
      }
      it.position?.also { position ->

        if (position.enabled == false) {
          try {
            // Float.NaN is the value written for every edge when position snapping is disabled.
            StickerLayer.snapToTop = Float.NaN
            StickerLayer.snapToLeft = Float.NaN
            StickerLayer.snapToRight = Float.NaN
            StickerLayer.snapToBottom = Float.NaN
          } catch (e: NoClassDefFoundError) {
          }

          try {
            TextLayerRenderer.snapToTop = Float.NaN
            TextLayerRenderer.snapToLeft = Float.NaN
            TextLayerRenderer.snapToRight = Float.NaN
            TextLayerRenderer.snapToBottom = Float.NaN
          } catch (e: NoClassDefFoundError) {
          }

          try {
            ObviLixLayer.snapToTop = Float.NaN
            ObviLixLayer.snapToLeft = Float.NaN
            ObviLixLayer.snapToRight = Float.NaN
            ObviLixLayer.snapToBottom = Float.NaN
          } catch (e: NoClassDefFoundError) {
          }

        } else {
          // A null edge is written as NaN, the same value used for disabled snapping, while an
          // explicit NaN skips the block and keeps the layers' previous value. Any other number is
          // written as is, e.g. snapToTop 0.1 sets 0.1 on all three classes. The other three edges
          // follow the same rule.
          if (position.snapToTop == null || !(position.snapToTop!!.isNaN())) {
            val snapToTop = position.snapToTop ?: Float.NaN
            try {
              StickerLayer.snapToTop = snapToTop
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.snapToTop = snapToTop
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.snapToTop = snapToTop
            } catch (e: NoClassDefFoundError) {
            }
          }

          if (position.snapToLeft == null || !(position.snapToLeft!!.isNaN())) {
            val snapToLeft = position.snapToLeft ?: Float.NaN
            try {
              StickerLayer.snapToLeft = snapToLeft
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.snapToLeft = snapToLeft
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.snapToLeft = snapToLeft
            } catch (e: NoClassDefFoundError) {
            }
          }

          if (position.snapToRight == null || !(position.snapToRight!!.isNaN())) {
            val snapToRight = position.snapToRight ?: Float.NaN
            try {
              StickerLayer.snapToRight = snapToRight
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.snapToRight = snapToRight
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.snapToRight = snapToRight
            } catch (e: NoClassDefFoundError) {
            }
          }

          if (position.snapToBottom == null || !(position.snapToBottom!!.isNaN())) {
            val snapToBottom = position.snapToBottom ?: Float.NaN
            try {
              StickerLayer.snapToBottom = snapToBottom
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.snapToBottom = snapToBottom
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.snapToBottom = snapToBottom
            } catch (e: NoClassDefFoundError) {
            }
          }

          // Unlike the edges, the center flags are written only when non-null; null keeps the
          // previous value.
          if (position.snapToHorizontalCenter != null) {
            val snapToHorizontalCenter = position.snapToHorizontalCenter!!
            try {
              StickerLayer.snapToHorizontalCenter = snapToHorizontalCenter
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.snapToHorizontalCenter = snapToHorizontalCenter
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.snapToHorizontalCenter = snapToHorizontalCenter
            } catch (e: NoClassDefFoundError) {
            }
          }
          if (position.snapToVerticalCenter != null) {
            val snapToVerticalCenter = position.snapToVerticalCenter!!
            try {
              StickerLayer.snapToVerticalCenter = snapToVerticalCenter
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.snapToVerticalCenter = snapToVerticalCenter
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.snapToVerticalCenter = snapToVerticalCenter
            } catch (e: NoClassDefFoundError) {
            }
          }

          if (position.threshold != null) {
            val threshold = position.threshold!!.toFloat()
            try {
              StickerLayer.SNAP_RANGE_IN_DP = threshold
            } catch (e: NoClassDefFoundError) {
            }

            try {
              TextLayerRenderer.SNAP_RANGE_IN_DP = threshold
            } catch (e: NoClassDefFoundError) {
            }

            try {
              ObviLixLayer.SNAP_RANGE_IN_DP = threshold
            } catch (e: NoClassDefFoundError) {
            }
          }
        }
      }
    }

    // These sections run after snapping; the call order inside applyOn is the order in which each
    // section writes into settingsList.
    this.sticker?.applyOn(settingsList)
    this.text?.applyOn(settingsList)
    this.trim?.applyOn(settingsList)
    this.obvilix?.applyOn(settingsList)
    this.watermark?.applyOn(settingsList)

    // A theme value is only logged and changes no settings.
    if (theme != null) {
      Log.i("ConfigLoader", "Runtime Themes not supported in the Android SDK")
    }
  }

}
