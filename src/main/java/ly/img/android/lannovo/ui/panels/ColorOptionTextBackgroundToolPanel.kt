/*
 * Offers textConfig's background color list, shows the current text layer's background color, and
 * stores each pick both in uiStateText and on that layer.
 */
package ly.img.android.lannovo.ui.panels

import androidx.annotation.Keep

import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.panels.item.ColorItem

/**
 * ToolPanel to choose the background color of a text.
 */
@Keep
open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionTextToolPanel(stateHandler) {

  override fun getColorList(): ArrayList<ColorItem> = textConfig.backgroundColorList

  override fun getColor(): Int {
    // Reports 0 when no text layer is selected.
    return currentTextLayerSettings?.stickerConfig?.backgroundColor ?: 0
  }

  override fun setColor(color: Int) {
    // The pick is remembered even with no text layer selected, and notifyConfigChanged tells the
    // layer about the new background.
    uiStateText.lastBackgroundColor = color

    currentTextLayerSettings?.let {
      it.stickerConfig.backgroundColor = color
      it.notifyConfigChanged()
    }
  }

  companion object {
    /**
     * Tool id of this panel.
     */
    const val TOOL_ID = "imgly_tool_text_background_color"
  }

}
