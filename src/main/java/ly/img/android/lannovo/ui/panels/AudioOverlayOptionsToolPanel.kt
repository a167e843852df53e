/*
 * Shows the options panel for an audio overlay: a horizontal list of quick options, a slider for
 * the overlay's audio level, and a line naming the overlay's author and title. All settings and
 * state objects come from the shared StateHandler when the panel is built, so changes here reach
 * any other user of the same handler. preAttach wires the slider and info text, and onAttached
 * fills the list and routes its clicks to playback or overlay removal. With no overlay set,
 * onAttached opens the audio gallery tool and createShowAnimator keeps the panel hidden.
 */
package ly.img.android.lannovo.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import jo.AudioOverlayToolConfig
import jo.R

import ly.img.android.lannovo.backend.decoder.VideoSource
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.backend.model.state.LoadState
import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigAudio
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.widgets.HorizontalListView
import ly.img.android.lannovo.ui.widgets.SeekSlider
import ly.img.android.lannovo.utils.AnimatorEndListener
import ly.img.android.lannovo.utils.ThreadUtils
import feature.Feature

open class AudioOverlayOptionsToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

  private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
  private val loadState: LoadState = stateHandler[LoadState::class]


  private val audioConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]

  /**
   * quickOptions stays null until onAttached finds the list view and hands the same list to this
   * adapter.
   */
  private var adapter = ItemListAdapter()
  private var quickOptions: ArrayList<AbstractOptionItem>? = null

  /**
   * Both views stay null until preAttach looks them up, and updateInfoText does nothing while
   * infoTextView is null.
   */
  private var volumeSlider: SeekSlider? = null

  private var infoTextView: TextView? = null

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    // If the layout has no such list view, no options are shown and no click listener is set.
    panelView.findViewById<HorizontalListView>(R.id.audioAdjustmentSliderList)?.let { listView ->
      quickOptions = createQuickOptionList()
      adapter.setItems(quickOptions!!)
      adapter.setOnItemClickListener(ItemListAdapter.OnItemClickListener { adapterItem ->
        val optionItem = adapterItem as? AbstractOptionItem
        // Items that are not AbstractOptionItem map to -1 and fall through to the no-op branch.
        val id = optionItem?.id ?: -1
        when (id) {
          // Toggles the playback
          0 -> {
            if (videoState.isPlaying()) {
              videoState.stopVideo()
            } else {
              videoState.startVideo()
            }
          }
          // Removes the audio overlay
          1 -> {
            // Clearing the overlay comes before closing the tool, so the overlay is already null
            // once the tool closes.
            audioOverlaySettings.audioOverlay = null
            menuState.closeTool()
          }
          else -> Unit
        }
      })
      listView.adapter = adapter
    }

    // This check runs even when the list view is missing, so the gallery still opens if no overlay
    // is set.
    if (audioOverlaySettings.audioOverlay == null) {
      menuState.openTool("imgly_tool_audio_gallery")
    }
  }

  override fun onDetached() {
  }

  override fun onDetachPrevented(notNow: Boolean?) {
    super.onDetachPrevented(notNow)
    // The shared UiStateMenu is told after the base class has handled the prevented detach.
    stateHandler[UiStateMenu::class].notifyDetachPrevented()
  }

  /**
   * An empty array: this panel names no settings for history.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf()

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)

    infoTextView = view.findViewById(R.id.imgly_overlay_info)
    // Cleared first; updateInfoText then refills it from the current overlay.
    infoTextView?.text = ""

    updateInfoText()

    volumeSlider = view.findViewById(R.id.slider_adjustment)
    volumeSlider?.valueLabelFormatter = {
      getValueLabel(view, it)
    }

    // Range is -1 to 1 with snap and neutral point at 0; for example -0.4 is labelled with the
    // duck string and 0 with the off string.
    volumeSlider?.apply {
      min = -1f
      max = 1f
      snapValue = 0f
      neutralStartPoint = 0f
      value = audioOverlaySettings.audioLevel

      onSeekBarChangeListener = object : SeekSlider.SeekListener {
        override fun onProgressChanged(seekSlider: SeekSlider, value: Float) {
          // Every slider move writes the level straight into the shared settings.
          audioOverlaySettings.setAudioLevel(value)
        }

        override fun onStartTrackingTouch(seekSlider: SeekSlider, value: Float) {
        }
      }
    }
  }

  /**
   * When both values are present, the text is formatString filled with author then title.
   * Otherwise the text is whichever one is non-null, author first, and it is null when both are
   * missing.
   */
  private class UpdateInfoTask(
    private val author: String?,
    private val title: String?,
    private val infoTextView: TextView
  ) : ThreadUtils.UiTask() {
    override fun run() {
      if (author != null && title != null) {
        infoTextView.text = infoTextView.resources.getString(
          AudioOverlayToolConfig.formatString,
          author, title
        )

      } else {
        infoTextView.text = author ?: title
      }
    }
  }

  fun updateInfoText() {
    val tv = infoTextView
    if (tv != null) {
      val audioOverlay = audioOverlaySettings.audioOverlay

      // `it?.isEmpty() != false` is true both for null and for "", so an empty author becomes
      // null, and the same holds for title below.
      val author = audioOverlay?.author.let {
        if (it?.isEmpty() != false) {
          null
        } else {
          it
        }
      }

      val title = audioOverlay?.title.let {
        if (it?.isEmpty() != false) {
          null
        } else {
          it
        }
      }

      UpdateInfoTask(author, title, tv).invoke()
    }
  }

  /**
   * Subclasses can override this to supply other options, and the click handler acts only on ids 0
   * and 1.
   */
  protected open fun createQuickOptionList(): ArrayList<AbstractOptionItem> {
    return audioConfig.quickOptionList
  }

  final override fun feature(): Feature? = Feature.AUDIO

  override fun getLayoutResource(): Int = LAYOUT_ID

  override fun createShowAnimator(panelView: View): Animator? {
    // Visibility is set before animating, so with no overlay the panel stays GONE while the
    // gallery tool is open.
    panelView.visibility = if (audioOverlaySettings.audioOverlay == null) View.GONE else View.VISIBLE
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(AnimatorEndListener(panelView))
      duration = ANIMATION_DURATION.toLong()

    }
  }

  override fun createExitAnimator(panelView: View): Animator? {
    val animatorSet = AnimatorSet()
    // The fade starts from the current alpha, so an exit during a partial fade-in does not jump to
    // full opacity.
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    animatorSet.addListener(AnimatorEndListener(panelView))
    animatorSet.duration = 600
    return animatorSet
  }

  override fun isCancelable(): Boolean = false

  override fun canDetach(): Boolean {
    val settings = videoCompositionSettings
    // The part list is read under its read lock, and finally releases the lock even if the check
    // throws.
    settings.acquirePartListReadLock()
    try {
      // Detaching is refused only while there are no video parts and the loaded source is empty
      return !videoCompositionSettings.parts.isEmpty() ||
          loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    } finally {
      settings.releasePartListReadLock()
    }
  }

  companion object {
    private val LAYOUT_ID = R.layout.imgly_overlay_adjustment_actions

    /**
     * The label depends only on the sign: 0 is off, negative is duck and positive is boost.
     */
    private fun getValueLabel(view: View, it: Float): String {
      return when {
        it == 0f -> view.resources.getString(AudioOverlayToolConfig.formatStringOff)
        it < 0f -> {
          view.resources.getString(AudioOverlayToolConfig.formatStringDuck)
        }
        else -> {
          view.resources.getString(AudioOverlayToolConfig.formatStringBoost)
        }
      }
    }
  }
}
