/*
 * Lets the user paint strokes and set the brush colour, size and hardness. On attach it fills in a
 * default colour if none is set and clamps size and hardness into the config's ranges. It also
 * adds the brush settings as a layer if absent and listens to its painting; on detach it stops
 * listening and clears the layer selection. Undo moves the last stroke onto a private stack and
 * redo pushes it back. The painting listener empties that stack when a stroke arrives that is not
 * a redo. One seek bar serves both size and hardness, its listener replaced each time an option is
 * picked.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import android.widget.SeekBar
import androidx.annotation.Keep
import brush.Painting
import ly.img.android.lannovo.backend.model.state.BrushSettings
import ly.img.android.lannovo.backend.model.state.LayerListSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigBrush
import ly.img.android.lannovo.ui.panels.item.ColorItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import paint.PaintChunk
import kotlin.math.roundToInt

/**
 * The brush tool: while it is open the brush layer is selected and paints the strokes drawn on the preview. Its
 * options ([UiConfigBrush.optionList]: 4 colour, 1 hardness, 5 size) show the colour list or a slider within the
 * config's minimum and maximum; its quick options delete the strokes (7), bring the layer to the front (6), undo (3)
 * and redo (2) a stroke.
 */
open class BrushToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), Painting.Listener {
    private val brushSettings = stateHandler[BrushSettings::class]
    private val uiConfig = stateHandler[UiConfigBrush::class]
    private val layerList = stateHandler[LayerListSettings::class]
    /**
     * Strokes taken off by undo, newest last; redo restores them in reverse order of removal.
     */
    private val undone = ArrayList<PaintChunk>()
    /**
     * True only while redo re-adds a stroke, so onChunkAdded can tell a redone stroke from a
     * freshly drawn one.
     */
    private var redoing = false
    private var slider: SeekBar? = null
    private var colorList: View? = null

    override fun getLayoutResource() = R.layout.editor_panel_tool_brush

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(BrushSettings::class.java, LayerListSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        // Only fills a colour when none is set, so a colour chosen on an earlier visit is kept.
        if (!brushSettings.hasBrushColor()) brushSettings.setBrushColor(uiConfig.getDefaultBrushColor())
        // Keeps stored values inside the range the slider maps, so the progress computed in
        // showOption stays within 0 to SLIDER_STEPS; for example a size of 0.9 with a maximum of
        // 0.5 becomes 0.5.
        brushSettings.brushSize = brushSettings.brushSize.coerceIn(uiConfig.minimumSize, uiConfig.maximumSize)
        brushSettings.brushHardness = brushSettings.brushHardness.coerceIn(uiConfig.minimumHardness, uiConfig.maximumHardness)
        // The layer is added only the first time; later openings reuse it.
        if (brushSettings !in layerList.getLayerSettingsList()) layerList.addLayer(brushSettings)
        layerList.setSelected(brushSettings)
        // Paired with removeListener in onDetached; without it new strokes would never clear the
        // redo stack.
        brushSettings.painting.addListener(this)

        slider = view.findViewById(R.id.seekBar)
        colorList = view.findViewById<HorizontalListView>(R.id.colorList).also {
            it.adapter = ItemListAdapter().apply {
                setItems(uiConfig.getColorList())
                setOnItemClick { item -> brushSettings.setBrushColor((item as ColorItem).getColor().toArgb()) }
            }
        }
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            setItems(uiConfig.optionList)
            setOnItemClick { showOption((it as AbstractOptionItem).getId()) }
        }
        view.findViewById<HorizontalListView>(R.id.quickOptionList).adapter = ItemListAdapter().apply {
            setItems(uiConfig.quickOptionList)
            setOnItemClick { onQuickOption((it as AbstractOptionItem).getId()) }
        }
    }

    /** 4 shows the colours, 1 the hardness slider, 5 the size slider. */
    protected open fun showOption(id: Int) {
        colorList?.visibility = if (id == 4) View.VISIBLE else View.GONE
        val slider = slider ?: return
        // The old listener is removed first so that setting max and progress below does not write
        // a value back into the settings through it.
        slider.setOnSeekBarChangeListener(null)
        slider.visibility = if (id == 1 || id == 5) View.VISIBLE else View.GONE
        // Any id other than 1 or 5 returns here, leaving the slider hidden and with no listener.
        val range = when (id) {
            1 -> uiConfig.minimumHardness to uiConfig.maximumHardness
            5 -> uiConfig.minimumSize to uiConfig.maximumSize
            else -> return
        }
        val value = if (id == 1) brushSettings.brushHardness else brushSettings.brushSize
        slider.max = SLIDER_STEPS
        // Maps the value into 0 to 1000 steps, e.g. size 0.3 in a range of 0.1 to 0.5 gives (0.2 /
        // 0.4) * 1000 = 500.
        slider.progress = ((value - range.first) / (range.second - range.first) * SLIDER_STEPS).roundToInt()
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Inverse of the mapping above: progress 500 in 0.1 to 0.5 gives 0.3, and the
                // coerce keeps the result inside the range.
                val chosen = (range.first + (range.second - range.first) * progress / SLIDER_STEPS).coerceIn(range.first, range.second)
                if (id == 1) brushSettings.brushHardness = chosen else brushSettings.brushSize = chosen
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    protected open fun onQuickOption(id: Int) {
        val painting = brushSettings.painting
        when (id) {
            // A full clear also empties the undo stack, because the cleared strokes are not meant
            // to come back.
            7 -> {
                undone.clear()
                painting.clear()
            }
            6 -> layerList.bringToFront(brushSettings)
            // A null result from removeLastChunk adds nothing, so undo with no strokes changes
            // nothing.
            3 -> painting.removeLastChunk()?.let { undone.add(it) }
            2 -> undone.removeLastOrNull()?.let {
                // The flag is raised only around addChunk so the listener keeps the remaining
                // undone strokes for further redos.
                redoing = true
                painting.addChunk(it)
                redoing = false
            }
        }
    }

    /** A new stroke: the strokes undone before can't be brought back. */
    override fun onChunkAdded(painting: Painting, newChunk: PaintChunk) {
        // Skipped during redo; otherwise a second redo would find the stack already emptied.
        if (!redoing) undone.clear()
    }

    override fun onPaintingChanged(painting: Painting) {}

    override fun onPaintingUpdated(painting: Painting) {}

    override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {}

    override fun onDetached() {
        // Undoes the set-up from onAttached: the listener is removed and no layer is left
        // selected.
        brushSettings.painting.removeListener(this)
        layerList.setSelected(null)
    }

    companion object {
        const val TOOL_ID = "imgly_tool_brush"
        /**
         * Resolution of the shared seek bar; hardness and size both map onto 0 to 1000.
         */
        private const val SLIDER_STEPS = 1000
    }
}
