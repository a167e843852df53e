/*
 * Trim tool panel. In onAttached it looks up the start and end labels, the trim slider and a play
 * toggle, and wires the toggle to start or stop playback through the shared VideoState.
 * TrimSettings is the panel's only history settings class. The show and exit animators fade the
 * whole panel and slide it by its own height.
 */
package ly.img.android.lannovo.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.annotation.Keep

import videotrim.R

import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.widgets.TrimSlider
import ly.img.android.lannovo.utils.AnimatorEndListener

import feature.Feature

open class VideoTrimToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

  /**
   * Both settings objects are looked up once by Java class when the panel is constructed.
   */
  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

  override fun getLayoutResource(): Int = layoutResId

  /**
   * These views stay null until onAttached looks them up.
   */
  private var startTimeView: TextView? = null
  private var endTimeView: TextView? = null
  private var playToggle: ToggleButton? = null
  private var trimSlider: TrimSlider? = null

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(TrimSettings::class.java)

  override fun createExitAnimator(panelView: View): Animator {
    val set = AnimatorSet()

    // Fades the panel out while moving it down by its full height.
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f), ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat()))

    set.addListener(AnimatorEndListener(panelView))
    set.duration = ANIMATION_DURATION.toLong()
    return set
  }

  override fun createShowAnimator(panelView: View): Animator {
    val set = AnimatorSet()
    // The current tool id is read when the animator is built, not when it starts.
    val currentMenuItem = stateHandler[UiStateMenu::class].currentToolId
    set.playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f), ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f))

    set.addListener(AnimatorEndListener(panelView))
    // No show animation when the trim tool is the current tool.
    set.duration = if (currentMenuItem == "imgly_tool_trim") 0 else 300
    return set
  }

  final override fun feature(): Feature {
    return Feature.TRIM
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    endTimeView = panelView.findViewById(R.id.endTimeLabel)
    startTimeView = panelView.findViewById(R.id.startTimeLabel)
    trimSlider = panelView.findViewById(R.id.trimSlider)
    playToggle = panelView.findViewById(R.id.playBtn)
    // Playback state is checked at click time, so each click flips between playing and stopped
    // whatever the toggle's own checked state is.
    playToggle?.setOnClickListener {
      if (videoState.isPlaying()) {
        videoState.stopVideo()
      } else {
        videoState.startVideo()
      }
    }
  }

  override fun onDetached() {

  }

  companion object {
    private val layoutResId: Int = R.layout.panel_video_trim
  }
}
