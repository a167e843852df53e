/*
 * Shows the video composition with a row of quick options for playback and for undoing or redoing
 * composition edits. preAttach looks up the info, title, composer and trim slider views, and
 * onAttached fills the quick option list from UiConfigComposition and sends each click to the
 * video state or to the local history. Changes to TrimSettings and VideoCompositionSettings are
 * recorded at history level 1, and each refresh saves one local step. Detaching is allowed once
 * the composition has parts or a non-empty source is loaded.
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
import resources.R
import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.TrimSlider
import ly.img.android.lannovo.ui.widgets.VideoComposerView
import ly.img.android.lannovo.utils.AnimatorEndListener

/**
 * Tool Panel to present the quick options of the video mode. With the Quick option it's
 * possible to have a quick access of some options in the video editing.
 */
open class VideoCompositionToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler) {

  /**
   * View references are nullable because findViewById returns null when the layout lacks the view,
   * so each use goes through a safe call.
   */
  private var titleView: TextView? = null
  private var infoView: TextView? = null
  private var slider: TrimSlider? = null
  private var composer: VideoComposerView? = null

  /**
   * Assigned only in onAttached when the quick option list view exists, so reading it earlier
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var quickOptions: ArrayList<AbstractOptionItem>
  private var optionAdapter: ItemListAdapter? = null

  private val compositionSettings: VideoCompositionSettings
  private val trimSettings: TrimSettings
  private val videoState: VideoState
  private val loadState: LoadState
  private val uiConfigComposition: UiConfigComposition

  /**
   * Each settings object is fetched once from the state handler at construction, and the panel
   * keeps using those same references.
   */
  init {
    this.compositionSettings = stateHandler[VideoCompositionSettings::class]
    this.trimSettings = stateHandler[TrimSettings::class]
    this.videoState = stateHandler[VideoState::class]
    this.loadState = stateHandler[LoadState::class]

    this.uiConfigComposition = stateHandler[UiConfigComposition::class]
  }

  /**
   * These two settings classes are the state that undo and redo move through for this panel.
   */
  override fun getHistorySettings(): Array<Class<out ImglySettings>> {
    return arrayOf(
      TrimSettings::class.java,
      VideoCompositionSettings::class.java
    )
  }

  override fun getLayoutResource(): Int {
    return LAYOUT
  }

  final override fun feature(): Feature {
    return Feature.COMPOSITION
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // If the layout has no quick option list, no clicks are wired and quickOptions stays
    // uninitialized.
    panelView.findViewById<HorizontalListView>(ViewIds.quickOptionList)?.let { listView ->
      quickOptions = createQuickOptionList()
      val adapter = ItemListAdapter()
      adapter.setItems(quickOptions)
      adapter.setOnItemClick { item ->
        when ((item as? AbstractOptionItem)?.id ?: -1) {
          // Undo and redo replace the composition state, so the composer's adapter is told to
          // rebind its items. Nothing is redrawn when the composer view was not found.
          1 -> undoLocalState().also { composer?.adapter?.notifyDataSetChanged() }
          2 -> redoLocalState().also { composer?.adapter?.notifyDataSetChanged() }
          // Id 0 toggles playback: it stops the video while it plays and starts it otherwise.
          0 -> {
            if (videoState.isPlaying()) {
              videoState.stopVideo()
            } else {
              videoState.startVideo()
            }
          }
        }
      }
      listView.setAdapter(adapter)
      optionAdapter = adapter
    }
  }

  override fun onDetachPrevented(b: Boolean?) {
    super.onDetachPrevented(b)
    // Clears the menu selection when a detach is refused, so no tool stays highlighted.
    stateHandler[UiStateMenu::class].clearSelection()
  }

  /** The composition changed (a clip added, moved or removed; see [UiStateMenu.refresh]): a step of the local history. */
  override fun refresh() = saveLocalState()

  override fun getHistoryLevel(): Int {
    return 1
  }

  /**
   * Detach is allowed when parts exist. With no parts, a null source gives null != EMPTY, which is
   * true, and a source of type EMPTY gives false.
   */
  override fun canDetach(): Boolean {
    // The part list is read under the settings' read lock.
    compositionSettings.acquirePartListReadLock()
    try {
      return if (compositionSettings.parts.isEmpty()) {
        val source = loadState.videoSource
        source?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
      } else {
        true
      }
    } finally {
      // Runs in finally, so the read lock is released on both the return and an exception.
      compositionSettings.releasePartListReadLock()
    }
  }

  override fun onDetached() {}

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    infoView = view.findViewById(ToolPanelViewIds.infoViewId)
    titleView = view.findViewById(ToolPanelViewIds.titleViewId)

    composer = view.findViewById(R.id.videoComposer)
    slider = view.findViewById<TrimSlider>(ViewIds.trimSlider)?.apply {
      // Sets the theme flag only when the slider was found.
      themeReader[ThemeKeys.trimSliderFlag] = true
    }
  }

  override fun isCancelable(): Boolean {
    return false
  }

  /**
   * Fades in while sliding up from the panel's own height to 0.
   */
  override fun createShowAnimator(panelView: View): Animator {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(AnimatorEndListener(panelView))
      // When the selected tool id is "imgly_tool_composition", the duration is 0 and the panel
      // appears at once. Otherwise the animation takes 300 ms.
      duration = if (stateHandler[UiStateMenu::class].selectedToolId == "imgly_tool_composition") {
        0
      } else {
        300L
      }
    }
  }

  /**
   * The reverse of the show animation: it fades out and slides down by the panel height over 600
   * ms.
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
   * Open so subclasses can supply their own items. By default it returns the composition quick
   * options from UiConfigComposition.
   */
  protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> {
    return uiConfigComposition.compositionQuickOptions
  }

  companion object {
    private val LAYOUT = MenuIds.compositionPanelLayout
  }

}
