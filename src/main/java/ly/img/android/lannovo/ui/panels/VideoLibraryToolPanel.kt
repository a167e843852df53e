/*
 * Shows a two-level video library: a category list built from the configured clip lists, and a
 * grid with the clips of the selected category. Clicking a category stores its index in the
 * library UI state, fills the grid and expands the draggable container. Clicking a clip builds its
 * video source on a worker thread, and clicking the picker item opens an external video picker.
 * Both of those paths add VideoPart entries to the composition settings on the main thread and
 * then refresh the menu. The panel listens to the category list from onAttached until onDetached
 * and re-applies the stored selection when entries change.
 */
package ly.img.android.lannovo.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView

import videolibrary.R

import composition.VideoPart

import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.activity.ImgLyContext
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigVideoLibrary
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.model.state.UiStateVideoLibrary
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.VideoClipCategoryItem
import ly.img.android.lannovo.ui.panels.item.VideoClipItem
import ly.img.android.lannovo.ui.panels.item.VideoPickerItem
import ly.img.android.lannovo.ui.widgets.DraggableExpandView
import ly.img.android.lannovo.utils.AnimatorEndListener
import ly.img.android.lannovo.utils.DataSourceArrayList
import ly.img.android.lannovo.utils.MediaSourceUtils
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.UriResolver

import picker.PickerIntents

import core.AppContext
import feature.Feature
import core.MediaType

/**
 * Tool Panel that manages the Video Library Tool.
 * The Library is filled with the categories that are inside of the
 * [UiConfigVideoLibrary.videoClipLists] from [UiConfigVideoLibrary].
 */
open class VideoLibraryToolPanel @Keep constructor(stateHandler: StateHandler) :
  AbstractToolPanel(stateHandler),
  ItemListAdapter.OnItemClickListener<IdentifiedOptionItem>,
  DataSourceArrayList.SelectionListener {

  /**
   * All four settings objects are fetched once at construction; the panel reads and writes shared
   * state through them and keeps no copy of its own.
   */
  private val uiConfigVideoLibrary: UiConfigVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
  private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
  private val videoCompositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
  private val uiStateVideoLibrary: UiStateVideoLibrary = stateHandler[UiStateVideoLibrary::class]

  private lateinit var categoryListAdapter: ItemListAdapter
  private lateinit var videoListAdapter: ItemListAdapter
  /**
   * Nullable because the layout may have no snapList view; the show animation then falls back to
   * the video grid, and expand calls are skipped.
   */
  private var draggableExpandView: DraggableExpandView? = null
  /**
   * Assigned in preAttach; onAttached and both animators read it, so touching it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var videoListView: RecyclerView
  private lateinit var categoryListView: RecyclerView

  override fun getLayoutResource(): Int = layoutResId

  /**
   * An empty array, so this panel registers no settings classes of its own with the history.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf()

  /** A level of its own, so opening this tool keeps the composition tool's local history (level 1). */
  override fun getHistoryLevel(): Int = 2

  override fun isCancelable(): Boolean = false

  /**
   * Adding, removing or replacing categories needs no handling; only the change callbacks re-apply
   * the selection.
   */
  override fun onItemAdded(list: List<*>, position: Int) {}

  /**
   * Fades the panel while sliding it down by the grid's height, not the panel's own height.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, videoListView.height.toFloat()))

    animatorSet.addListener(AnimatorEndListener(panelView))
    animatorSet.duration = ANIMATION_DURATION.toLong()
    return animatorSet
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    // Animates the expandable container when the layout has one, otherwise the grid itself.
    val dragView: View = draggableExpandView ?: videoListView

    animatorSet.playTogether(
      ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(
        categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
      ObjectAnimator.ofFloat(dragView, "alpha", 0f, 1f),
      ObjectAnimator.ofFloat(dragView, "translationY", dragView.height / 2f, 0f))

    animatorSet.addListener(AnimatorEndListener(categoryListView, dragView))
    animatorSet.duration = ANIMATION_DURATION.toLong()
    return animatorSet
  }

  // Re-applies the selection when the selected category has changed.
  override fun onItemChanged(data: List<*>, index: Int) {
    // The selected index is read when the 100 ms delayed runnable runs, so a selection made in
    // between wins. With selectedCategoryIndex 3 and index 3 changed, category 3 is reselected and
    // scrolled into view.
    videoListView.postDelayed({
      if (uiStateVideoLibrary.selectedCategoryIndex == index) {
        categoryListAdapter.setSelectedItem(categoryListAdapter.getItemAt(index))
        categoryListView.scrollToPosition(index)
      }
    }, 100)
  }

  // Re-applies the selection when the changed range contains the selected category.
  override fun onItemRangeChanged(data: List<*>, startIndex: Int, endIndex: Int) {
    videoListView.postDelayed({
      val selected = uiStateVideoLibrary.selectedCategoryIndex
      // The range is half-open: startIndex is included, endIndex is not. For a changed range 2..5,
      // a selection of 4 is reapplied and a selection of 5 is not.
      if (startIndex <= selected && selected < endIndex) {
        categoryListAdapter.setSelectedItem(categoryListAdapter.getItemAt(uiStateVideoLibrary.selectedCategoryIndex))
        categoryListView.scrollToPosition(uiStateVideoLibrary.selectedCategoryIndex)
      }
    }, 100)
  }

  final override fun feature(): Feature? {
    return Feature.VIDEO_LIBRARY
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val categoryItems = uiConfigVideoLibrary.videoClipLists
    // Registers this panel for list callbacks; onDetached removes it, so the two must stay paired.
    categoryItems.addCallback(this)

    categoryListAdapter = ItemListAdapter().also {
      it.setData(categoryItems)
      it.setOnItemClickListener(this)
    }

    categoryListView.adapter = categoryListAdapter

    // Starts without data; the grid is filled only when a category is clicked.
    videoListAdapter = ItemListAdapter().also {
      it.setOnItemClickListener(this)
    }

    videoListView.adapter = videoListAdapter

    // getOrNull copes with a stored index outside the list, such as after the list shrank. The
    // fallback is the first VideoClipCategoryItem; if there is none, nothing is selected.
    var selectedCategory = categoryListAdapter.items.getOrNull(uiStateVideoLibrary.selectedCategoryIndex)
    if (selectedCategory == null) {
      selectedCategory = categoryListAdapter.items.firstOrNull { it is VideoClipCategoryItem }
    }

    if (selectedCategory != null) {
      categoryListAdapter.setSelectedItem(selectedCategory)
      categoryListView.scrollToPosition(categoryListAdapter.indexOf(selectedCategory))
    }
  }

  override fun onDetached() {
    uiConfigVideoLibrary.videoClipLists.removeCallback(this)
  }

  /**
   * Binds the lateinit views that onAttached and the animators depend on.
   */
  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    draggableExpandView = view.findViewById(R.id.snapList)
    videoListView = view.findViewById(R.id.grid)
    categoryListView = view.findViewById(ly.img.android.lannovo.ui.R.id.optionList)
  }

  protected fun openVideoPicker() {
    // Throws ClassCastException if the tool view's context is not an ImgLyContext.
    val activity = (toolView.context as ImgLyContext).activity

    val intent: Intent = PickerIntents.videoPickerIntent(true)
    try {
      // A result with null data returns at once, so nothing is added and no message is shown.
      activity.startActivityForResult(intent) { resultCode, data ->
        if (data == null) {
          return@startActivityForResult
        }
        if (resultCode == Activity.RESULT_OK) {
          val videoClipList = ArrayList<VideoPart>()

          // Multiple picked videos arrive as clip data, a single one as the intent data.
          val clipData = data.clipData
          // For multiple picks, each URI is resolved and only those typed as VIDEO are kept; the
          // others are dropped without a message, unlike the single-pick path.
          if (clipData != null) {
            val len = clipData.itemCount
            if (len > 0) {
              var counter = 0
              do {
                val index = counter++
                val itemAt = clipData.getItemAt(index)

                val videoUri = itemAt.uri?.let { UriResolver.resolveUri(stateHandler, it) }
                if (videoUri != null && MediaType.getMediaType(videoUri) === MediaType.VIDEO) {
                  videoClipList.add(VideoPart(videoUri))
                }
              } while (counter < len)
            }
          } else {
            // For a single pick, a URI that is missing, cannot be resolved or is not a video shows
            // the unsupported-video toast.
            val selectedUri = (data.data?.let { UriResolver.resolveUri(stateHandler, it) })

            if (selectedUri != null && MediaType.getMediaType(selectedUri) === MediaType.VIDEO) {
              videoClipList.add(VideoPart(selectedUri))
            } else {
              Toast.makeText(AppContext.getContext(), core.R.string.video_not_supported, Toast.LENGTH_LONG)
                .show()
            }
          }

          // Runs even when the list is empty, so the menu is refreshed after any OK result that
          // carries data.
          ThreadUtils.runOnMainThread {
            videoClipList.forEach {
              videoCompositionSettings.addPart(it)
            }
            reloadMenu()
          }
        }
      }
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(
        AppContext.getContext(),
        core.R.string.no_video_picker_available,
        Toast.LENGTH_LONG).show()
    }
  }

  override fun onItemRemoved(list: List<*>, position: Int) {}

  /**
   * Called after every addition to the composition, so the menu reflects the new parts.
   */
  fun reloadMenu() {
    uiStateMenu.refresh()
  }

  override fun onItemReplaced(list: List<*>, position: Int) {}

  override fun onListChanged(list: List<*>) {}

  override fun onItemRangeRemoved(list: List<*>, positionStart: Int, positionEnd: Int) {}

  override fun onItemRangeAdded(list: List<*>, positionStart: Int, positionEnd: Int) {}

  /**
   * Dispatches on the item's type; an item of any other type is ignored.
   */
  override fun onItemClick(item: IdentifiedOptionItem) {
    if (item is VideoClipCategoryItem) {
      val itemPosition = categoryListAdapter.indexOf(item)
      // Storing the index lets the list callbacks and the next onAttached restore this category.
      uiStateVideoLibrary.selectedCategoryIndex = itemPosition
      // Scrolls back to the top before swapping data, so a new category never opens at the old
      // scroll offset.
      videoListView.scrollToPosition(0)
      videoListAdapter.setData(item.items)

      // Posted so that expand runs after the new grid data has been handed to the view; the field
      // is read again when the posted call runs.
      draggableExpandView?.run {
        post {
          draggableExpandView?.expand()
        }
      }
    } else if (item is VideoClipItem) {
      // Building the video source happens off the main thread, inside LoadVideoClipTask.
      LoadVideoClipTask("LoadVideoClip" + System.identityHashCode(null), this, item).execute()
    } else if (item is VideoPickerItem) {
      openVideoPicker()
    }
  }

  /**
   * Loads a video clip of the library and adds it to the composition.
   */
  private class LoadVideoClipTask(
    threadName: String,
    private val panel: VideoLibraryToolPanel,
    private val item: IdentifiedOptionItem
  ) : ThreadUtils.WorkerThreadRunnable(threadName) {
    /**
     * The cast succeeds because onItemClick creates this task only for a VideoClipItem; any other
     * item would throw ClassCastException.
     */
    override fun run() {
      val stateHandler = panel.stateHandler
      val videoSource = (item as VideoClipItem).video
        .let {
          // The source is built on the worker thread; only the composition change goes back to the
          // main thread.
          MediaSourceUtils.createVideoSource(stateHandler, it)
        }

      // The composition is changed and the menu reloaded on the main thread.
      ThreadUtils.runOnMainThread {
        panel.videoCompositionSettings.addPart(VideoPart(videoSource))
        panel.reloadMenu()
      }
    }
  }

  companion object {
    private val layoutResId = R.layout.panel_video_library

    /**
     * Returns true only when the feature is enabled and at least one category list is configured.
     */
    fun isAvailable(stateHandler: StateHandler): Boolean {
      if (stateHandler.hasFeature(Feature.VIDEO_LIBRARY)) {
        val configVideoLibrary = stateHandler[UiConfigVideoLibrary::class]
        if (configVideoLibrary.videoClipLists.size > 0) {
          return true
        }
      }
      return false
    }
  }
}
