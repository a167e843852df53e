/*
 * Tests the text-design tool. Some tests drive it through the UI: addTextDesign opens the tool
 * from the main menu, types text and accepts, and list reads the adapters of the open tool. Other
 * tests work without an activity. They build a StateHandler over a LannovoStateManager to
 * round-trip a layer through a Parcel, and apply an Obvilix config to check which designs and
 * colours it yields. Clicks go through ItemListAdapter.performClick, so these tests do not depend
 * on rows being laid out.
 */
package ly.img.android.lannovo.ui.panels

import android.os.Parcel
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.lannovo.LannovoStateManager
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.layer.ObviLixLayerSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.activity.EditorTesting
import ly.img.android.lannovo.ui.activity.PhotoEditorActivity
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigObviLix
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.ColorPickerItem
import ly.img.android.lannovo.ui.panels.item.ObviLixItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SmallColorItem
import ly.img.android.lannovo.ui.panels.item.ToggleableThumbnailItem
import ly.img.android.lannovo.ui.panels.item.ToolPanelItem
import ly.img.android.sdk.config.Color
import ly.img.android.sdk.config.ColorPalette
import ly.img.android.sdk.config.ExistingItem
import ly.img.android.sdk.config.Obvilix
import obvilix.ObviLixDefaults
import obvilix.RotatedTextLayout
import obvilix.SunshineObviLix
import obvilix.TextLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import resources.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignToolTest {

    /** Opens the text-design tool from the main menu, types [text] and accepts. */
    private fun addTextDesign(editor: PhotoEditorActivity, text: String) {
        val menu = editor.stateHandler[UiStateMenu::class]
        val tools = editor.findViewById<RecyclerView>(R.id.optionList).adapter as ItemListAdapter
        // The main-menu item is found in the adapter's items by tool id and clicked through the
        // adapter.
        tools.performClick(tools.items.first { (it as? ToolPanelItem)?.getToolId() == ObviLixToolPanel.TOOL_ID })
        assertEquals(ObviLixToolPanel.TOOL_ID, menu.currentToolId)
        menu.currentTool.toolView.findViewById<EditText>(R.id.textInput).setText(text)
        // Accept is followed by an idle so the new layer and the switch to the option tool have
        // happened before the caller asserts.
        editor.findViewById<View>(R.id.toolAccept).performClick()
        EditorTesting.idle()
    }

    private fun list(editor: PhotoEditorActivity, id: Int) =
        editor.stateHandler[UiStateMenu::class].currentTool.toolView.findViewById<RecyclerView>(id).adapter as ItemListAdapter

    @Test
    fun addATextDesign() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        addTextDesign(editor, "Big summer sale") // a text design takes 12 characters
        val layers = editor.stateHandler[LayerListSettings::class]
        val config = editor.stateHandler[UiConfigObviLix::class]
        val layer = layers.selectedLayer as ObviLixLayerSettings
        assertEquals(listOf(layer), layers.getLayerSettingsList())
        // "Big summer sale" is cut to its first 12 characters, "Big summer s".
        assertEquals("Big summer s", layer.text)
        assertEquals(config.defaultLayoutId, layer.requireStickerConfig.getIdentifier())
        assertEquals(config.defaultTextColor, layer.color)
        assertEquals(ObviLixOptionToolPanel.TOOL_ID, editor.stateHandler[UiStateMenu::class].currentToolId)
        // The option tool's design list shows the configured list itself.
        assertEquals(config.obviLixList, list(editor, R.id.optionList).items)
    }

    @Test
    fun textDesignOptions() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        addTextDesign(editor, "Sale")
        val layers = editor.stateHandler[LayerListSettings::class]
        val layer = layers.selectedLayer as ObviLixLayerSettings
        val designs = list(editor, R.id.optionList)
        val quick = list(editor, R.id.quickOptionList)
        // Quick options are found by item id, not position, so the numbers passed below are ids.
        fun option(id: Int) = quick.performClick(quick.items.first { (it as AbstractOptionItem).getId() == id })
        val firstDesign = layer.requireStickerConfig.getIdentifier()
        val firstSeed = layer.seed

        designs.performClick(designs.items.first { (it as ObviLixItem).identifier == RotatedTextLayout.designName })
        assertEquals(RotatedTextLayout.designName, layer.requireStickerConfig.getIdentifier())
        // Choosing a design also draws a new seed, so undo and redo are checked on both design and
        // seed.
        assertNotEquals(firstSeed, layer.seed)
        val secondSeed = layer.seed
        option(3) // undo
        assertEquals(firstDesign, layer.requireStickerConfig.getIdentifier())
        assertEquals(firstSeed, layer.seed)
        option(4) // redo
        assertEquals(RotatedTextLayout.designName, layer.requireStickerConfig.getIdentifier())
        assertEquals(secondSeed, layer.seed)

        // Option 0 toggles inversion: the first click sets it and the second clears it.
        option(0)
        assertTrue(layer.isInverted)
        option(0)
        assertTrue(!layer.isInverted)

        val other = ObviLixLayerSettings(layer.requireStickerConfig)
        // The added layer goes after the selected one, and bring to front then moves the selected
        // layer to the end of the list.
        layers.addLayer(other)
        option(1) // bring to front
        assertEquals(listOf(other, layer), layers.getLayerSettingsList())
        option(2) // delete
        assertEquals(listOf(other), layers.getLayerSettingsList())
    }

    @Test
    fun optionsOpenWithoutATextDesignLayerSelected() {
        val editor = EditorTesting.followIntoEditor(EditorTesting.launcher())
        val menu = editor.stateHandler[UiStateMenu::class]
        // The option tool is opened straight from the menu state, with no text-design layer
        // selected.
        menu.openTool(ObviLixOptionToolPanel.TOOL_ID)
        assertEquals(ObviLixOptionToolPanel.TOOL_ID, menu.currentToolId)
        val quick = list(editor, R.id.quickOptionList)
        quick.performClick(quick.items.first { it is ToggleableThumbnailItem }) // the inversion toggle changes no layer
        assertEquals(ObviLixOptionToolPanel.TOOL_ID, menu.currentToolId)
    }

    @Test
    fun textDesignLayerRoundTrip() {
        // The context holder is set before the state manager is built.
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val settings = LannovoStateManager(false)
        val handler = StateHandler(RuntimeEnvironment.getApplication(), settings)
        // The defaults are registered in the AssetConfig first, so requireAsset can find the
        // Sunshine design.
        ObviLixDefaults.addTo(handler[AssetConfig::class])
        val layer = ObviLixLayerSettings(handler[AssetConfig::class].requireAsset(TextLayout::class.java, SunshineObviLix.designId))
        layer.text = "Hello"
        layer.color = 0xFF3366CC.toInt()
        layer.setSeed(1234L)
        handler[LayerListSettings::class].addLayer(layer)

        val parcel = Parcel.obtain()
        parcel.writeParcelable(settings, 0)
        // The parcel is rewound to 0 before reading; otherwise the read would start past the
        // written data.
        parcel.setDataPosition(0)
        val restored = parcel.readParcelable<SettingsList>(SettingsList::class.java.classLoader)!!
        parcel.recycle()
        // A fresh StateHandler over the restored settings must hold exactly one layer, with text,
        // design, seed and colour intact.
        val copy = StateHandler(RuntimeEnvironment.getApplication(), restored)[LayerListSettings::class]
            .getLayerSettingsList().single() as ObviLixLayerSettings
        assertEquals("Hello", copy.text)
        assertEquals(SunshineObviLix.designId, copy.requireStickerConfig.getIdentifier())
        assertEquals(1234L, copy.seed)
        assertEquals(0xFF3366CC.toInt(), copy.color)
    }

    @Test
    fun configSetsDesignsAndColours() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication())
        val settings = LannovoStateManager(false)
        Obvilix().apply {
            // The "unknown" id matches no design, and the assertion below shows only the Sunshine
            // design is kept.
            items = arrayOf(ExistingItem().apply { identifier = SunshineObviLix.designId }, ExistingItem().apply { identifier = "unknown" })
            colors = arrayOf(ColorPalette().apply { name = "Teal"; color = Color().apply { value = 0xFF008080.toInt() } })
        }.applyOn(settings)
        val config = settings.getSettingsModel(UiConfigObviLix::class.java)
        assertEquals(listOf(SunshineObviLix.designId), config.obviLixList.map { it.identifier })
        val colors = config.getColorListItems()
        // The colour list starts with a picker item, followed by one SmallColorItem for the single
        // palette entry.
        assertEquals(listOf(ColorPickerItem::class.java, SmallColorItem::class.java), colors.map { it.javaClass })
        assertEquals(0xFF008080.toInt(), colors[1].color.color)
    }
}
