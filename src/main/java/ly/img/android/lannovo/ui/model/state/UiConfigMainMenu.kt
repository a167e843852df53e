/*
 * Holds the editor's main-menu settings as delegated ImglySettings properties: the ordered tool
 * entries, the quick-option row, an optional initial tool and a single-tool flag. populateToolList
 * first replaces the mute and play/pause quick options (ids 3 and 2) with spacers when the product
 * is not Product.VESDK. It then fills toolList only if it is empty, adding one entry per enabled
 * feature whose panel passes PanelClassChecker. It ends with updateSelectedTool, which tells
 * UiStateMenu which tool to open directly: the first tool's id when single-tool mode is active,
 * otherwise null.
 */
package ly.img.android.lannovo.ui.model.state

import adjustment.AdjustmentToolConfig
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import audio.AudioOverlayToolConfig
import brush.BrushToolConfig
import app.util.PanelClassChecker
import datasource.DataSourceIdItemList
import feature.Feature
import product.Product
import filter.FilterToolConfig
import focus.FocusToolConfig
import frame.FrameToolConfig
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.AdjustmentToolPanel
import ly.img.android.lannovo.ui.panels.BrushToolPanel
import ly.img.android.lannovo.ui.panels.FilterToolPanel
import ly.img.android.lannovo.ui.panels.FocusToolPanel
import ly.img.android.lannovo.ui.panels.FrameOptionToolPanel
import ly.img.android.lannovo.ui.panels.OverlayToolPanel
import ly.img.android.lannovo.ui.panels.ObviLixToolPanel
import ly.img.android.lannovo.ui.panels.TextToolPanel
import ly.img.android.lannovo.ui.panels.TransformToolPanel
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.OptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import overlay.OverlayToolConfig
import resources.ColorResources
import resources.IconResources
import sticker.StickerToolConfig
import app.ids.StyleIds
import text.TextToolConfig
import obvilix.ObviLixToolConfig
import transform.TransformToolConfig
import trim.TrimToolConfig

/**
 * This class can be used configure the look and feel of the main menu.
 */
class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Defaults to null and has no setter here; in this class it is read only by initialTool and by
     * the warning in updateSelectedTool.
     */
    private val initialToolValue: String? by ImglySettings.LockableProperty(
        null, String::class.java, RevertStrategy.NONE, true, arrayOf<String>(),
        null, null, null, null, null)

    /**
     * Read-only public view of initialToolValue.
     */
    val initialTool: String?
        get() = initialToolValue

    /**
     * Starts empty, and populateToolList adds defaults only while it is still empty, so any entry
     * placed here beforehand replaces the whole default set. Its order is the menu order.
     */
    val toolList: DataSourceIdItemList<ToolPanelItem> by ImglySettings.LockableProperty(
        DataSourceIdItemList<ToolPanelItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true,
        arrayOf<String>(), null, null, null, null, null)

    /**
     * Activates the single use mode for a tool.
     * It is only supported for these tools:
     * imgly_tool_composition, imgly_tool_trim,
     * imgly_tool_transform, imgly_tool_adjustment,
     * imgly_tool_filter, imgly_tool_brush, imgly_tool_overlay,
     * imgly_tool_focus
     *
     * Skips the main menu, helpful if you only use one tool.
     */
    var singleToolUse: Boolean by ImglySettings.LockableProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf<String>(),
        null, null, null, null, null)
    /**
     * isSingleToolModeActive requires the only tool's id to be in this set. A list holding just
     * imgly_tool_text therefore keeps the main menu even with singleToolUse true.
     */
    private val singleToolNames = setOf(
        "imgly_tool_composition",
        "imgly_tool_trim",
        "imgly_tool_transform",
        "imgly_tool_filter",
        "imgly_tool_adjustment",
        "imgly_tool_focus",
        "imgly_tool_overlay",
        "imgly_tool_brush",
    )

    /**
     * The defaults are three groups handed to SpacerItem.addSpacedGroups: ids 4 and 3, then id 2,
     * then save (0) and close (1). The ids 3 and 2 are the ones populateToolList swaps out outside
     * Product.VESDK.
     */
    val quickOptionsList: DataSourceArrayList<AbstractOptionItem> by ImglySettings.LockableProperty(
        DataSourceArrayList<AbstractOptionItem>().also {
            SpacerItem.addSpacedGroups(list = it, groups = listOf(
                listOf(
                    IconToolItem(4, ColorResources.bgRemoval, ImageSource.create(
                        IconResources.bgRemoval)),
                    IconToolItem(3, ColorResources.videoOption, ImageSource.create(
                        IconResources.muteUnmute))
                ),
                listOf(
                    IconToolItem(2, ColorResources.videoOption, ImageSource.create(
                        IconResources.playPauseOption))
                ),
                listOf(
                    OptionItem(0, IconResources.optionSave, false),
                    OptionItem(1, IconResources.optionClose, false)
                )
            ))
        },
        DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf<String>(),
        null, null, null, null, null)

    /**
     * Must run after toolList is final, because it reads toolList.first() and its size;
     * populateToolList therefore calls it as its last step.
     */
    private fun updateSelectedTool() {
        // first() is reached only when isSingleToolModeActive is true, which requires exactly one
        // entry, so it cannot fail on an empty list.
        getStateModel(UiStateMenu::class).setSingleToolId(if (isSingleToolModeActive) toolList.first()
            .getToolId() else null)

        // Only logs. The initial tool value stays stored, but the single-tool id set above is what
        // UiStateMenu receives.
        if (isSingleToolModeActive && initialToolValue != null) {
            Log.w("EDITOR.SDK", "Initial tool is ignored while in single tool mode")
        }

    }

    /**
     * Calls super before any changes here, so the base population runs first.
     */
    override fun populateToolList() {
        super.populateToolList()

        if (product != Product.VESDK) {
            // The video-only quick options (mute and play/pause) are replaced by spacers
            // if we are not running the VESDK product.
            for (index in quickOptionsList.indices) {
                // Loops by index rather than for-each because items are replaced in place; the
                // list size never changes, so the indices stay valid.
                val item = quickOptionsList[index]
                // With the defaults, id 3 is the mute/unmute icon and id 2 is play/pause; any
                // other item with one of these ids is replaced too.
                if (item.getId() == 3
                    || item.getId() == 2
                ) {
                    quickOptionsList[index] = SpacerItem()
                }
            }
        }

        // Only if the list is empty we fill it.
        if (toolList.size == 0) {
            // The video-only tools are added before the shared ones, so in Product.VESDK they lead
            // the menu.
            if (product == Product.VESDK) {
                // Trim is added only when composition was not. The list therefore holds at most
                // one of the two, and trim appears only if composition is disabled or its panel
                // check fails.
                var composition = false
                if (hasFeature(Feature.COMPOSITION)) {
                    // An entry is added only when PanelClassChecker.check completes. A
                    // NoClassDefFoundError is swallowed, that tool is left out and the next
                    // feature is still tried; the same pattern repeats for every tool below.
                    try {
                        PanelClassChecker.check("ly.img.android.lannovo.ui.panels.VideoCompositionToolPanel")
                        toolList.add(ToolPanelItem("imgly_tool_composition",
                            StyleIds.compositionTitle,
                            ImageSource.create(IconResources.toolComposition)))
                        composition = true
                    } catch (ignore: NoClassDefFoundError) {
                    }
                }
                if (hasFeature(Feature.TRIM) && !composition) {
                    try {
                        PanelClassChecker.check("ly.img.android.lannovo.ui.panels.VideoTrimToolPanel")
                        toolList.add(ToolPanelItem("imgly_tool_trim", TrimToolConfig.title,
                            ImageSource.create(IconResources.toolTrim)))
                    } catch (ignore: NoClassDefFoundError) {
                    }
                }
                // The audio entry does not depend on the composition flag, so it can sit next to
                // either composition or trim.
                if (hasFeature(Feature.AUDIO)) {
                    try {
                        PanelClassChecker.check("ly.img.android.lannovo.ui.panels.AudioOverlayOptionsToolPanel")
                        toolList.add(ToolPanelItem("imgly_tool_audio_overlay_options",
                            AudioOverlayToolConfig.title, ImageSource.create(IconResources.toolAudio)))
                    } catch (ignore: NoClassDefFoundError) {
                    }
                }
            }

            // These blocks run for every product, and their order sets the menu order. For
            // example, with TRANSFORM, FILTER and BRUSH enabled, the list reads transform, filter,
            // brush.
            if (hasFeature(Feature.TRANSFORM)) {
                try {
                    PanelClassChecker.check(TransformToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_transform",
                        TransformToolConfig.title,
                        ImageSource.create(IconResources.toolTransform)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            if (hasFeature(Feature.FILTER)) {
                try {
                    PanelClassChecker.check(FilterToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_filter",
                        FilterToolConfig.title,
                        ImageSource.create(IconResources.toolFilter)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            if (hasFeature(Feature.ADJUSTMENTS)) {
                try {
                    PanelClassChecker.check(AdjustmentToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_adjustment",
                        AdjustmentToolConfig.title,
                        ImageSource.create(IconResources.toolAdjustment)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            if (hasFeature(Feature.FOCUS)) {
                try {
                    PanelClassChecker.check(FocusToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_focus",
                        FocusToolConfig.title,
                        ImageSource.create(IconResources.toolFocus)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            // Like the video panels, the sticker panel is checked by its fully qualified name
            // string rather than by a class reference.
            if (hasFeature(Feature.STICKER)) {
                try {
                    PanelClassChecker.check("ly.img.android.lannovo.ui.panels.StickerToolPanel")
                    toolList.add(ToolPanelItem("imgly_tool_sticker_selection",
                        StickerToolConfig.title,
                        ImageSource.create(IconResources.toolSticker)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            if (hasFeature(Feature.TEXT)) {
                try {
                    PanelClassChecker.check(TextToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_text",
                        TextToolConfig.title,
                        ImageSource.create(IconResources.toolText)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            // Feature.TEXT_DESIGN maps to the imgly_tool_text_design id with the ObviLix panel,
            // config title and icon.
            if (hasFeature(Feature.TEXT_DESIGN)) {
                try {
                    PanelClassChecker.check(ObviLixToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_text_design",
                        ObviLixToolConfig.title,
                        ImageSource.create(IconResources.toolObviLix)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            if (hasFeature(Feature.OVERLAY)) {
                try {
                    PanelClassChecker.check(OverlayToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_overlay",
                        OverlayToolConfig.title,
                        ImageSource.create(IconResources.toolOverlay)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            // The frame entry is checked against FrameOptionToolPanel, while its title comes from
            // FrameToolConfig.
            if (hasFeature(Feature.FRAME)) {
                try {
                    PanelClassChecker.check(FrameOptionToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_frame",
                        FrameToolConfig.title,
                        ImageSource.create(IconResources.toolFrame)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
            if (hasFeature(Feature.BRUSH)) {
                try {
                    PanelClassChecker.check(BrushToolPanel::class)
                    toolList.add(ToolPanelItem("imgly_tool_brush",
                        BrushToolConfig.title,
                        ImageSource.create(IconResources.toolBrush)))
                } catch (ignore: NoClassDefFoundError) {
                }
            }
        }
        // Runs on both paths, including when toolList was already filled and the defaults were
        // skipped.
        updateSelectedTool()
    }

    /**
     * Example: singleToolUse true with [imgly_tool_filter] gives true, and [imgly_tool_filter,
     * imgly_tool_brush] gives false. The size check comes before first(), so an empty list
     * short-circuits to false.
     */
    val isSingleToolModeActive: Boolean
        get() = singleToolUse && toolList.size == 1 && singleToolNames.contains(
            toolList.first().getToolId())

    /**
     * Widens clone to public and only delegates to super; callers receive Any and must cast it.
     */
    public override fun clone(): Any {
        return super.clone()
    }
    /**
     * Always false for this settings class.
     */
    override val isRestorable: Boolean
        get() = false
    companion object {
        /**
         * Exposed through defaultTool; it holds the same id as MENU_ITEM_ASPECT.
         */
        private val DEFAULT_TOOL: String = "imgly_tool_transform"

        /** The tool holding the crop aspects, forced open by UiConfigAspect.forceCropMode. */
        const val MENU_ITEM_ASPECT = "imgly_tool_transform"

        val defaultTool: String
            get() = DEFAULT_TOOL

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(parcel: Parcel): UiConfigMainMenu {
                // Passes the parcel to the constructor, which hands it to ImglySettings to restore
                // the values.
                return UiConfigMainMenu(parcel)
            }

            override fun newArray(size: Int): Array<UiConfigMainMenu?> {
                // Returns an array of the requested size filled with nulls, as Parcelable.Creator
                // expects.
                return arrayOfNulls(size)
            }
        }
    }
}
