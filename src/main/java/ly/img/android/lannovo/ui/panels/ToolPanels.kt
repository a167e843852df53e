/*
 * Fills UiState's panel and title tables once. register() maps each tool id to a panel class and a
 * title string resource through add(), which writes both entries under the same id. The registered
 * flag, together with @Synchronized, makes every call after the first return at once. Ids come
 * from the panels' companion constants where those exist, and from string literals for most of the
 * video and audio tools.
 */
package ly.img.android.lannovo.ui.panels

import adjustment.AdjustmentToolConfig
import audio.AudioOverlayToolConfig
import brush.BrushToolConfig
import filter.FilterToolConfig
import focus.FocusToolConfig
import frame.FrameToolConfig
import ly.img.android.lannovo.ui.model.state.UiState
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import obvilix.ObviLixToolConfig
import overlay.OverlayToolConfig
import panels.UiPanel
import panels.UiTitle
import resources.R
import text.TextToolConfig
import transform.TransformToolConfig
import trim.TrimToolConfig

/** Registers each tool panel and its title under its tool id. */
object ToolPanels {
    private var registered = false

    @JvmStatic
    @Synchronized
    fun register() {
        if (registered) return
        // The flag is set before any add runs, so a re-entrant call during registration also
        // returns early.
        registered = true
        // The main menu is keyed by UiStateMenu.MAIN_TOOL_ID rather than by a constant of its own.
        add(UiStateMenu.MAIN_TOOL_ID, MainMenuToolPanel::class.java, R.string.main_menu_title)
        add(TransformToolPanel.TOOL_ID, TransformToolPanel::class.java, TransformToolConfig.title)
        add(FilterToolPanel.TOOL_ID, FilterToolPanel::class.java, FilterToolConfig.title)
        add(AdjustmentToolPanel.TOOL_ID, AdjustmentToolPanel::class.java, AdjustmentToolConfig.title)
        add(FocusToolPanel.TOOL_ID, FocusToolPanel::class.java, FocusToolConfig.title)
        add(TextToolPanel.TOOL_ID, TextToolPanel::class.java, TextToolConfig.title)
        add(ObviLixToolPanel.TOOL_ID, ObviLixToolPanel::class.java, ObviLixToolConfig.title)
        add(OverlayToolPanel.TOOL_ID, OverlayToolPanel::class.java, OverlayToolConfig.title)
        add(FrameOptionToolPanel.TOOL_ID, FrameOptionToolPanel::class.java, FrameToolConfig.title)
        add(BrushToolPanel.TOOL_ID, BrushToolPanel::class.java, BrushToolConfig.title)
        // video tools
        add("imgly_tool_trim", VideoTrimToolPanel::class.java, TrimToolConfig.title)
        add("imgly_tool_audio_overlay_options", AudioOverlayOptionsToolPanel::class.java, AudioOverlayToolConfig.title)
        add("imgly_tool_composition", VideoCompositionToolPanel::class.java, R.string.vesdk_video_composition_title_name)
        add("imgly_tool_video_library", VideoLibraryToolPanel::class.java, R.string.video_library_title)
        add("imgly_tool_composition_trim", VideoCompositionTrimToolPanel::class.java, R.string.composition_trim_title)
        // The options panel of the text design reuses the title of the text-design tool.
        add(ObviLixOptionToolPanel.TOOL_ID, ObviLixOptionToolPanel::class.java, ObviLixToolConfig.title)
        // The selection id is declared in StickerOptionToolPanel but is mapped to
        // StickerToolPanel.
        add(StickerOptionToolPanel.SELECTION_TOOL_ID, StickerToolPanel::class.java, sticker.StickerToolConfig.title)
        add(StickerOptionToolPanel.TOOL_ID, StickerOptionToolPanel::class.java, R.string.sticker_options_title)
        add(StickerOptionToolPanel.INK_TOOL_ID, ColorOptionStickerInkToolPanel::class.java, R.string.sticker_ink_title)
        add(StickerOptionToolPanel.TINT_TOOL_ID, ColorOptionStickerTintToolPanel::class.java, R.string.sticker_tint_title)
        add(ColorOptionTextForegroundToolPanel.TOOL_ID, ColorOptionTextForegroundToolPanel::class.java, R.string.text_foreground_color_title)
        add(ColorOptionTextBackgroundToolPanel.TOOL_ID, ColorOptionTextBackgroundToolPanel::class.java, R.string.text_background_color_title)
        add("imgly_tool_audio_gallery", AudioGalleryToolPanel::class.java, R.string.audio_gallery_title)
    }

    /**
     * The title is an Int resource id, so each config's title must also be a string resource id.
     */
    private fun add(id: String, panel: Class<out AbstractToolPanel>, title: Int) {
        // Panel and title are added as separate entries that share the same id.
        UiState.addPanel(UiPanel(id, panel))
        UiState.addTitle(UiTitle(id, title))
    }
}
