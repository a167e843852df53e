/*
 * Lets the user browse audio track groups, preview a track, and apply the chosen track as the
 * video's audio overlay. preAttach looks up the views, and onAttached builds a category adapter
 * and a track adapter and registers this panel for track-list changes. A tap on a group swaps the
 * track list. A tap on a track toggles a preview that mutes the video sound. onBeforeDetach stops
 * the preview and, on a non-hot detach, resolves the selected item and installs it as the overlay.
 * The selection lives in both the local selectedItem field and uiStateAudio.selectedItem.
 */
package ly.img.android.lannovo.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import audio.R
import config.AudioAsset
import feature.Feature
import ly.img.android.lannovo.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.lannovo.backend.model.state.AssetConfig
import ly.img.android.lannovo.backend.model.state.AudioOverlaySettings
import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.Settings
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigAudio
import ly.img.android.lannovo.ui.model.state.UiStateAudio
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.item.AudioTrackGroupItem
import ly.img.android.lannovo.ui.panels.item.AudioTrackItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.widgets.DraggableExpandView
import ly.img.android.lannovo.utils.AnimatorEndListener
import ly.img.android.lannovo.utils.AudioSourceHolder
import ly.img.android.lannovo.utils.DataSourceArrayList
import ly.img.android.lannovo.utils.ThreadUtils

/**
 * Shows a list of available audio categories and audios.
 *
 * @see UiConfigAudio
 */
open class AudioGalleryToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), ItemListAdapter.ItemClickListener<IdentifiedOptionItem>, DataSourceArrayList.SelectionListener {
    /**
     * State objects are fetched from the state handler once, at construction, and are shared with
     * the rest of the editor.
     */
    private val uiConfigAudio: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val uiStateAudio: UiStateAudio = stateHandler[UiStateAudio::class]
    private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]

    /**
     * Plays only the preview of a tapped track; clearing its audioSource silences the preview.
     */
    private val audioSourcePlayer = AudioSourcePlayer(stateHandler)

    /**
     * findViewById can return null here, so the show animator falls back to audioListView as the
     * headline.
     */
    private var draggableExpandView: DraggableExpandView? = null
    /**
     * Set in preAttach, which must run before onAttached and before either animator, or these
     * lateinit reads throw.
     */
    private lateinit var audioListView: RecyclerView
    private lateinit var categoryListView: RecyclerView
    private lateinit var categoryListAdapter: ItemListAdapter
    private lateinit var audioListAdapter: ItemListAdapter

    /**
     * Spots a second tap on the same track and tells onBeforeDetach whether the video was muted
     * for a preview.
     */
    private var selectedItem: IdentifiedOptionItem? = null

    override fun onItemClick(item: IdentifiedOptionItem) {
        if (item is AudioTrackGroupItem) {
            // Stored so the delayed category callbacks can restore the highlight after the list
            // data changes.
            uiStateAudio.selectedCategoryIndex = categoryListAdapter.indexOfItem(item)
            // Scrolls to the top before the data swap, so a new group's list does not open at the
            // old scroll offset.
            audioListView.scrollToPosition(0)
            audioListAdapter.dataSource = item.tracks

            // Posted so the collapse runs after the current click and layout pass, not during
            // them.
            draggableExpandView?.post { collapseExpandView() }
        } else if (item is AudioTrackItem) {
            // Tapping the selected track again deselects it, silences the preview and brings the
            // video sound back. The list highlight is cleared on the next frame.
            if (selectedItem == item) {
                audioListView.post { clearAudioSelection() }
                selectedItem = null
                audioSourcePlayer.audioSource = null
                trimSettings.isMuted = false

                uiStateAudio.selectedItem = null
            } else {

                selectedItem = item
                // Muting the video lets the preview be heard alone; the mute is undone on a second
                // tap or in onBeforeDetach.
                trimSettings.isMuted = true

                uiStateAudio.selectedItem = item

                // If resolve finds no matching AudioAsset, the safe-call chain yields null and the
                // player gets no source.
                audioSourcePlayer.audioSource = item
                        .resolve(assetConfig.getAssetList(AudioAsset::class.java))
                        ?.audioSource
                        ?.let(::AudioSourceHolder)


                audioSourcePlayer.play()
            }
        }
    }

    /**
     * Intentionally empty; range changes in the track list need no handling here.
     */
    override fun onItemRangeChanged(data: List<*>, positionStart: Int, itemCount: Int) {
    }

    private fun collapseExpandView() {
        draggableExpandView?.collapse()
    }

    /**
     * Fades the panel out while sliding it down by the track list's height, e.g. a 600 px list
     * moves it from 0 to 600.
     */
    override fun createExitAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            playTogether(
                    ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(panelView, "translationY", 0f, audioListView.height.toFloat())
            )
            addListener(AnimatorEndListener(panelView))
            duration = ANIMATION_DURATION.toLong()
        }
    }

    /**
     * Categories slide up by their full height and the headline by half its height, e.g. a 200 px
     * headline starts 100 px down.
     */
    override fun createShowAnimator(panelView: View): Animator {
        return AnimatorSet().apply {
            val headline = draggableExpandView ?: audioListView

            playTogether(
                    ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),
                    ObjectAnimator.ofFloat(headline, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(headline, "translationY", headline.height / 2f, 0f)
            )

            addListener(AnimatorEndListener(categoryListView, headline))

            duration = ANIMATION_DURATION.toLong()
        }
    }

    private fun refreshAudioList() {
        // Copies the shared selection into the adapter, restoring the highlight after the track
        // list is (re)loaded.
        audioListAdapter.selectedItem = uiStateAudio.selectedItem
    }

    private fun clearAudioSelection() {
        audioListAdapter.selectedItem = null
    }

    override fun onAudioInserted(data: List<*>, positionStart: Int) {
    }

    override fun onAudioRangeChanged(data: List<*>, positionStart: Int, itemCount: Int) {
    }

    override fun onCategoryInserted(data: List<*>, index: Int) {
        // The 100 ms delay lets the adapter take the insert first; the item is redrawn only if it
        // is the selected category.
        audioListView.postDelayed({
            if (uiStateAudio.selectedCategoryIndex == index) {
                categoryListAdapter.notifyItemChanged(index)
                categoryListAdapter.refreshItemSelection(index)
            }
        }, 100)
    }

    override fun onCategoryRangeChanged(data: List<*>, positionStart: Int, positionEnd: Int) {
        audioListView.postDelayed({
            // until excludes positionEnd, so for start 2 and end 5 only indices 2, 3 and 4 trigger
            // a re-highlight.
            if (uiStateAudio.selectedCategoryIndex in positionStart until positionEnd) {
                categoryListAdapter.notifyItemChanged(uiStateAudio.selectedCategoryIndex)
                categoryListAdapter.refreshItemSelection(uiStateAudio.selectedCategoryIndex)
            }
        }, 100)
    }

    override fun onCategoryRemoved(data: List<*>, index: Int) {
    }

    override fun onCategoryMoved(data: List<*>, index: Int) {
    }

    override fun onCategoryCleared(data: List<*>) {
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)

        // Registered before the adapters exist; the matching removeCallback is in onDetached.
        uiConfigAudio.audioTrackLists.addCallback(this)

        // The category adapter reads the shared audioTrackLists directly, so changes to that list
        // reach the UI.
        categoryListAdapter = ItemListAdapter().also {
            it.dataSource = uiConfigAudio.audioTrackLists
            it.itemClickListener = this
            categoryListView.adapter = it
        }

        // The track adapter starts without data; it gets a group's tracks either below or on a
        // group tap.
        audioListAdapter = ItemListAdapter().also {
            it.itemClickListener = this
            audioListView.adapter = it
        }

        // Selects the first track group, if there is one, and shows its tracks. Restoring the
        // selected track is posted until the list has its data.
        categoryListAdapter.data
                .firstOrNull {
                    it is AudioTrackGroupItem
                }
                ?.let {
                    audioListAdapter.dataSource = (it as AudioTrackGroupItem).tracks
                    categoryListAdapter.selectedItem = it

                    categoryListView.post { refreshAudioList() }
                }

    }

    override fun onBeforeDetach(panelView: View, isHot: Boolean): Int {
        // The preview always stops on detach, hot or not, and the video sound muted for it comes
        // back. The chosen track is applied only on a non-hot detach.
        audioSourcePlayer.audioSource = null
        audioSourcePlayer.stop()
        if (selectedItem != null) trimSettings.isMuted = false

        if (!isHot) {

            // Resolved before uiStateAudio.selectedItem is cleared, because that item is the only
            // link to the chosen asset.
            val audio: AudioAsset? =
                    uiStateAudio.selectedItem?.resolve(assetConfig.getAssetList(AudioAsset::class.java))

            uiStateAudio.selectedItem = null

            if (audio != null) {
                // Caching the URI and stopping the video run on a worker thread; state that the UI
                // reads is changed only on the main thread.
                Thread {
                    val audioSource = audio.audioSource
                    audioSource.cacheUriIfNeeded(stateHandler)

                    // Recorded so that playback resumes only if the video was playing before the
                    // overlay was swapped.
                    val wasPlaying = videoState.isPlaying()
                    if (wasPlaying) {
                        videoState.stopVideo()
                    }

                    ThreadUtils.runOnMainThread {
                        audioOverlaySettings.audioOverlay = audio

                        // Reading back null means the overlay was not kept, so the menu closes.
                        // Otherwise playback is reset to the start.
                        if (audioOverlaySettings.audioOverlay == null) {
                            uiStateMenu.closeMenu()
                        } else {
                            videoState.seekTimeInNano = 0L
                            if (wasPlaying) {
                                videoState.startVideo()
                            }
                        }
                    }
                }.start()
            }

        }

        return super.onBeforeDetach(panelView, isHot)
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        // The views must come from the inflated panel view, not the context, so the lookups happen
        // here.
        draggableExpandView = view.findViewById(R.id.additionalHeadline)
        audioListView = view.findViewById(R.id.songList)
        // This ID comes from the UI module's R class, not from the audio module's R class like the
        // two above.
        categoryListView = view.findViewById(ly.img.android.lannovo.ui.R.id.optionList)
    }

    override fun onDetached() {
        // Pairs with addCallback in onAttached, so a detached panel no longer gets category
        // callbacks.
        uiConfigAudio.audioTrackLists.removeCallback(this)
    }

    override fun getLayoutResource(): Int = Companion.layoutResource
    /**
     * Empty: this panel adds no settings to the undo history.
     */
    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(
    )
    /**
     * The panel can be dismissed by cancelling.
     */
    override fun isCancelable() = true
    final override fun feature() = Feature.AUDIO

    companion object {
        /**
         * Layout inflated for this panel, holding the headline, category list and song list looked
         * up in preAttach.
         */
        private val layoutResource = R.layout.imgly_panel_audio_gallery_tool
    }
}
