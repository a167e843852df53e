/*
 * Shows the current title as either a text view or the tab bar, and switches between them with a
 * half-height slide and a cross-fade. When the state handler is attached, the tab content is set
 * up if a resource is given, and a blank, invisible placeholder title is pushed. titleViews acts
 * as a stack whose last entry is the title on screen. The first showTitle reuses the placeholder,
 * and each later call pushes a new view and animates away from the previous one, which leaves the
 * stack once its animation ends. Title text and tab bar visibility come from UiState and
 * UiStateMenu.
 */
package ly.img.android.lannovo.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import inflation.ViewInflater
import resources.R
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.views.abstracts.AbstractStateView
import ly.img.android.lannovo.ui.activity.inflaterFor
import ly.img.android.lannovo.ui.model.state.UiState
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.utils.AnimatorEndListener

open class ImgLyTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractStateView(context, attrs, defStyleAttr) {
  private val uiState by lazy { stateHandler.getStateModel(UiState::class.java) }
  private val menuState by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }

  private val inflater = context.inflaterFor(defStyleAttr)

  private val titleViews: MutableList<View> = ArrayList()
  private var isFirstTitle = true
  private val tabBar: ImgLyTabBar?
  private val titleContainer: ViewGroup?
  private var tabContentHolder: TabContentHolder? = null
  private val tabContentResId: Int

  init {
    inflater.inflate(R.layout.imgly_title_bar, this)

    titleContainer = findViewById(R.id.titleContainer)
    tabBar = findViewById(R.id.tabBar)

    val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ImgLyTitleBar, defStyleAttr, 0)
    // The value is 0 when the attribute is unset, and 0 skips the tab content setup in
    // onStateHandlerAttached.
    tabContentResId = a.getResourceId(R.styleable.ImgLyTitleBar_tabContentResId, 0)

    a.recycle()
  }

  private fun createTitleView(hasTabBar: Boolean): View {
    val tabContentHolder = tabContentHolder

    if (hasTabBar && tabBar != null && tabContentHolder != null) {
      titleViews.add(tabBar)
      // An earlier fade-out leaves the reused tab bar at alpha 0, and animateTitleChange fades the
      // next view in to the alpha it has on entry, so the alpha is reset to 1 first.
      tabBar.alpha = 1f
      return tabBar
    } else {
      val container = titleContainer ?: return TextView(context)
      val titleTextView = inflater.inflate(R.layout.imgly_title_text, container, false) as TextView
      container.addView(titleTextView, 0)

      titleViews.add(titleTextView)

      return titleTextView
    }
  }

  private fun animateTitleChange(currentView: View, nextView: View, direction: TransitionDirection) {
    // With a height of 96 px, the old title slides to 48 or -48 while the new one starts at -48 or
    // 48 and ends at 0.
    val h = height.toFloat()
    val animSet = AnimatorSet()

    when (direction) {
      TransitionDirection.TOP_TO_BOTTOM ->
        animSet.playTogether(
          ObjectAnimator.ofFloat(currentView, "alpha", currentView.alpha, 0f),
          ObjectAnimator.ofFloat(nextView, "alpha", 0f, nextView.alpha),
          ObjectAnimator.ofFloat(currentView, "translationY", currentView.translationY, h / 2f),
          ObjectAnimator.ofFloat(nextView, "translationY", -h / 2f, 0.0f)
        )
      TransitionDirection.BOTTOM_TO_TOP ->
        animSet.playTogether(
          ObjectAnimator.ofFloat(currentView, "alpha", currentView.alpha, 0f),
          ObjectAnimator.ofFloat(nextView, "alpha", 0f, nextView.alpha),
          ObjectAnimator.ofFloat(currentView, "translationY", currentView.translationY, -h / 2f),
          ObjectAnimator.ofFloat(nextView, "translationY", h / 2f, 0.0f))
    }

    // This runs only after the animators above have read nextView's alpha as their end value, so
    // the fade-in still ends at that alpha.
    nextView.alpha = 0f

    // Both views stay in place during the 500 ms animation. The tab bar is only dropped from the
    // stack and is never removed from the container.
    animSet.addListener(AnimatorEndListener(onEnd = {
      titleViews.remove(currentView)
      if (currentView is TextView) titleContainer?.removeView(currentView)
    }))

    animSet.interpolator = AccelerateDecelerateInterpolator()
    animSet.duration = 500
    animSet.start()
  }

  override fun onStateHandlerAttached(stateHandler: StateHandler) {
    super.onStateHandlerAttached(stateHandler)

    if (tabContentResId != 0 && tabBar != null) {
      val tabContent = ViewInflater.inflate(this, tabContentResId)
      val holder = tabContent as? TabContentHolder ?: throw RuntimeException("Only ImgLyTabContentHolder is supported for as tabContent.")
      tabContentHolder = holder

      this.tabBar.tabContentHolder = holder
      // Index 0 keeps the tab bar below the placeholder pushed next, so the placeholder is the
      // current view on the first showTitle.
      titleViews.add(0, tabBar)
    }

    createTitleView(false).apply {
      (this as? TextView)?.text = ""
      visibility = View.INVISIBLE
    }
  }

  protected open fun refreshTitle() {
    // The false direction only selects the top-to-bottom slide, and showTitle decides whether a
    // transition runs at all.
    uiState.getTitle()?.also { titleInfo ->
      showTitle(titleInfo.text, false, menuState.hasTabBar)
    }
  }

  protected open fun refreshTitleAnimated() {
    uiState.getTitle()?.also { titleInfo ->
      showTitle(titleInfo.text, true, menuState.hasTabBar)
    }
  }

  fun showTitle(title: CharSequence, directionBottomToTop: Boolean, hasTabBar: Boolean) {
    if (titleContainer == null) return

    // This throws on an empty list, so showTitle needs onStateHandlerAttached to have pushed the
    // placeholder first.
    val currentView = titleViews[titleViews.size - 1]

    val nextView =
      if (isFirstTitle) {
        isFirstTitle = false
        currentView
      } else {
        createTitleView(hasTabBar)
      }

    (nextView as? TextView)?.text = title
    nextView.visibility = View.VISIBLE

    // Identical views only happen on the first call, and that call shows the placeholder without
    // any animation.
    if (currentView != nextView) {
      if (directionBottomToTop) {
        animateTitleChange(currentView, nextView, TransitionDirection.BOTTOM_TO_TOP)
      } else {
        animateTitleChange(currentView, nextView, TransitionDirection.TOP_TO_BOTTOM)
      }
    }
  }

  enum class TransitionDirection {
    TOP_TO_BOTTOM,
    BOTTOM_TO_TOP,
  }

  companion object
}
