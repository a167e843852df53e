/*
 * Trims one selected part of a video composition, the one held in videoState.video. preAttach
 * hands that video to the trim slider, and onAttached wires the quick options so they can toggle
 * playback or remove the selected part from the composition. The panel records no settings in the
 * history and works at its own history level. On detach it clears videoState.video, so the
 * selection lasts only while the panel is open.
 */
package ly.img.android.lannovo.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import app.ids.MenuIds
import app.ids.ViewIds
import uibase.ThemeKeys
import uibase.ToolPanelViewIds
import feature.Feature
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.TrimSlider
import ly.img.android.lannovo.utils.AnimatorEndListener

/**
 * Tool Panel to present the quick options of the video mode. With the Quick option it's
 * possible to have a quick access of some options in the video editing.
 */
open class VideoCompositionTrimToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {

  private var titleView: TextView? = null
  private var infoView: TextView? = null
  private var slider: TrimSlider? = null

  /**
   * Assigned only in onAttached when the quick option list view is found, so reading it before
   * then throws.
   */
  private lateinit var quickOptions: ArrayList<AbstractOptionItem>

  /**
   * Settings and state objects are resolved once from the state handler when the panel is
   * constructed.
   */
  private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
  private val uiConfigComposition: UiConfigComposition = stateHandler[UiConfigComposition::class]
  private var optionAdapter: ItemListAdapter = ItemListAdapter()

  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  final override fun feature(): Feature {
    return Feature.TRIM
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // If the layout has no quick option list, no click handling is set up.
    panelView.findViewById<HorizontalListView>(ViewIds.quickOptionList)?.let { listView ->
      val adapter = ItemListAdapter()
      quickOptions = createQuickOptionList()
      adapter.setItems(quickOptions)
      adapter.setOnItemClick { item ->
        when ((item as? AbstractOptionItem)?.id ?: -1) {
          2 -> {
            if (videoState.isPlaying()) {
              videoState.stopVideo()
            } else {
              videoState.startVideo()
            }
          }
          3 -> {
            // Removes the part currently in videoState.video, then calls menuState.refresh so that
            // listeners of the menu state can react to the changed composition.
            compositionSettings.removePart(videoState.video)
            menuState.refresh()
          }
        }
      }
      listView.setAdapter(adapter)
    }
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    // An empty array, so this panel contributes no settings classes to the undo/redo history.
    return emptyArray()
  }

  /** A level of its own, so opening this tool keeps the composition tool's local history (level 1). */
  override fun getHistoryLevel(): Int = 2

  override fun onDetach() {
    // Clears the selected video before the base detach runs, so the selection does not outlive the
    // panel.
    videoState.video = null
    super.onDetach()
  }

  override fun onDetached() {}

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    slider = view.findViewById<TrimSlider>(ViewIds.trimSlider)?.apply {
      themeReader[ThemeKeys.trimSliderFlag] = true
    }

    // Reads videoState.video during preAttach, so the part has to be selected before this panel is
    // attached for the slider to show it.
    slider?.setSelectedVideo(videoState.video)

    infoView = view.findViewById(ToolPanelViewIds.infoViewId)
    titleView = view.findViewById(ToolPanelViewIds.titleViewId)
  }

  override fun isCancelable(): Boolean {
    return false
  }

  /**
   * The same fade-in and slide-up as the composition panel, but with a fixed duration that does
   * not depend on the selected tool.
   */
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(AnimatorEndListener(panelView))
      duration = ANIMATION_DURATION.toLong()
    }
  }

  /**
   * Fades out and slides down by the panel height over 600 ms.
   */
  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(AnimatorEndListener(panelView))
      duration = 600
    }
  }

  /**
   * Open so subclasses can supply their own items. By default it returns the trim quick options
   * from UiConfigComposition.
   */
  protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> {
    return uiConfigComposition.trimQuickOptions
  }

  companion object {
    private val LAYOUT = MenuIds.compositionTrimPanelLayout
  }

}
