/*
 * Binds one shared slider to whichever colour adjustment is tapped in a list built from the
 * config's names. On attach, each title resource is paired with a bound property of the colour
 * settings. Only the pairs whose property name appears in the config list are kept, in config
 * order. Each click then rewires the slider's range, snap point, neutral point and listener to
 * that one property.
 */
package ly.img.android.lannovo.ui.panels

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.lannovo.backend.model.state.ColorAdjustmentSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.R
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigAdjustment
import ly.img.android.lannovo.ui.model.state.UiState
import ly.img.android.lannovo.ui.panels.item.SelectableItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.SeekSlider
import kotlin.reflect.KMutableProperty0

/**
 * The tool panel opened for "imgly_tool_adjustment": lists the values [ColorAdjustmentSettings] holds that [UiConfigAdjustment] names;
 * choosing one shows a slider over its range (gamma 0 to 2, the others -1 to 1) that sets it.
 */
open class AdjustmentToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource() = R.layout.editor_panel_tool_adjustment

    /**
     * Attach fetches this model before it takes its history save point, so every slider change
     * made here falls after that point.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(ColorAdjustmentSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        view.findViewById<TextView>(R.id.label).text = stateHandler[UiState::class].getTitle()?.text
        val settings = stateHandler[ColorAdjustmentSettings::class]
        // Each entry pairs a title string resource with a bound property reference; the property's
        // name, e.g. "gamma", is what the config names are matched against.
        val all: List<Pair<Int, KMutableProperty0<Float>>> = listOf(
            R.string.editor_adjust_brightness to settings::brightness, R.string.editor_adjust_contrast to settings::contrast,
            R.string.editor_adjust_saturation to settings::saturation, R.string.editor_adjust_exposure to settings::exposure,
            R.string.editor_adjust_gamma to settings::gamma, R.string.editor_adjust_clarity to settings::clarity,
            R.string.editor_adjust_shadows to settings::shadow, R.string.editor_adjust_highlights to settings::highlight,
            R.string.editor_adjust_blacks to settings::blacks, R.string.editor_adjust_whites to settings::whites,
            R.string.editor_adjust_temperature to settings::temperature, R.string.editor_adjust_sharpness to settings::sharpness
        )
        // Config order is kept and unknown names are dropped, so ["gamma", "foo", "contrast"]
        // yields gamma then contrast; item ids below are positions in this filtered list, not in
        // all.
        val values = stateHandler[UiConfigAdjustment::class].adjustmentList.mapNotNull { name -> all.firstOrNull { it.second.name == name } }
        val slider = view.findViewById<SeekSlider>(R.id.slider_adjustment)
        view.findViewById<HorizontalListView>(R.id.optionList).adapter = ItemListAdapter().apply {
            // Each item's id is its index in values, which is how the click handler finds the
            // property again.
            setItems(values.mapIndexed { index, (title, _) -> SelectableItem(title, index, null) })
            setOnItemClick {
                val property = values[(it as SelectableItem).getId()].second
                // Gamma rests at 1, so its range is 0 to 2; every other value rests at 0 with
                // range -1 to 1.
                val neutral = if (property == settings::gamma) 1f else 0f
                slider.min = neutral - 1f
                slider.max = neutral + 1f
                slider.snapValue = neutral
                slider.neutralStartPoint = neutral
                slider.value = property.get()
                // Replacing the listener on every click cuts the slider off from the previously
                // chosen property, so it only ever writes the last one picked.
                slider.onSeekBarChangeListener = object : SeekSlider.SeekListener {
                    override fun onProgressChanged(seekSlider: SeekSlider, value: Float) = property.set(value)

                    override fun onStartTrackingTouch(seekSlider: SeekSlider, value: Float) {}
                }
                slider.visibility = View.VISIBLE
            }
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_adjustment"
    }
}
