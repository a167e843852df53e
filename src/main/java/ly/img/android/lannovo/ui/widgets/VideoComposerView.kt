/*
 * Shows the video composition's parts as a horizontal list that can be reordered by dragging and
 * tapped to trim, with an optional add entry. After a state handler is attached, the list is built
 * from VideoCompositionSettings.parts and a drag helper is attached; detaching removes both the
 * helper and the click listener. TouchCallback only animates moves while a drag is in progress,
 * then writes the final position into the settings, under their lock, when the drag ends. New
 * videos come either from the library tool panel or from a system pick intent, and are appended to
 * the settings on the main thread before the list is rebound.
 */
package ly.img.android.lannovo.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.DragEvent
import android.view.View
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.ids.MenuIds

import ly.img.android.lannovo.backend.model.state.VideoCompositionSettings
import ly.img.android.lannovo.backend.model.state.VideoState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.activity.ImgLyContext
import ly.img.android.lannovo.ui.adapter.AdapterItem
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.ui.model.state.UiConfigComposition
import ly.img.android.lannovo.ui.model.state.UiStateMenu
import ly.img.android.lannovo.ui.panels.VideoLibraryToolPanel
import ly.img.android.lannovo.ui.panels.item.PanelItem
import ly.img.android.lannovo.ui.viewholder.DefaultViewHolder
import ly.img.android.lannovo.utils.LazyReference
import ly.img.android.lannovo.utils.ThreadUtils
import ly.img.android.lannovo.utils.UriResolver

import core.AppContext
import core.MediaType
import core.ToastMessages

import composition.AudioCompositionSlice as CompositionPart
import composition.MappedList
import composition.VideoPart as VideoCompositionSlice

open class VideoComposerView @Keep @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HorizontalListView(context, attrs, defStyleAttr) {
    /**
     * The state models are looked up from stateHandler on first read, not when the view is built.
     */
    private val menuStateLazy = lazy { stateHandler.getStateModel(UiStateMenu::class.java) }
    private val videoStateLazy = lazy { stateHandler.getStateModel(VideoState::class.java) }
    private val compositionSettingsLazy = lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    private val menuState by menuStateLazy
    private val videoState by videoStateLazy
    private val videoCompositionSettings by compositionSettingsLazy

    /**
     * Replaced by setListAdapter, so later calls such as the listener reset in
     * onStateHandlerDetached act on the adapter currently shown.
     */
    private var adapter = ItemListAdapter()
    /**
     * Creating the helper also attaches it to this view, so the first access to value already
     * binds it.
     */
    private val itemTouchHelper = LazyReference {
        ItemTouchHelper(TouchCallback()).also { it.attachToRecyclerView(this) }
    }

    override fun onStateHandlerAttached(stateHandler: StateHandler) {
        super.onStateHandlerAttached(stateHandler)

        val config = stateHandler!!.get(UiConfigComposition::class)
        val showAddItem = config.isAddVideoEnabled
        // The adapter is built in a posted block, so it appears only when the view's message queue
        // runs that block.
        post {
            val refList = videoCompositionSettings.parts
            // Each part is mapped to a VideoItem; when adding is enabled, the list also holds one
            // VideoAddItem (count 1), otherwise no extra entry (count 0).
            setListAdapter(MappedList(refList, if (showAddItem) { _: Int -> VideoAddItem() } else null, if (showAddItem) 1 else 0, ::VideoItem))
            itemTouchHelper.value.attachToRecyclerView(this)
            itemAnimator = DefaultItemAnimator()
        }
    }

    override fun onStateHandlerDetached(stateHandler: StateHandler) {
        super.onStateHandlerDetached(stateHandler)
        // ifInitialized avoids creating, and thereby attaching, a helper just to detach it.
        itemTouchHelper.ifInitialized { it.attachToRecyclerView(null) }
        adapter.setOnItemClickListener<AdapterItem>(null)
    }


    /**
     * Allows dragging in all horizontal directions (LEFT, RIGHT, START, END) and disables swiping
     * (swipe flags 0).
     */
    @Keep
    inner class TouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
        /**
         * Holds the last holder a move succeeded onto; clearView only writes to the settings when
         * this is set.
         */
        private var latestTarget: RecyclerView.ViewHolder? = null
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val vhStart = viewHolder.adapterPosition
            val vhEnd = target.adapterPosition
            // Positions 0 through itemCount - 2 are movable, which is every position except the
            // last; with 4 items, positions 0 to 2 may move and 3 may not.
            val numRealItems = adapter.itemCount - 2
            val isModifiable = vhStart <= numRealItems && vhEnd <= numRealItems

            if (isModifiable) {
                val vh = (unwrapViewHolder(viewHolder) as? VideoItemViewHolder)
                val vhTarget = (unwrapViewHolder(target) as? VideoItemViewHolder)
                // Both ends must be video holders; the add entry has no VideoItem data, so it can
                // never take part in a move.
                if (vh != null && vhTarget != null) {
                    latestTarget = target
                    // Only the adapter is notified here; the settings stay unchanged until
                    // clearView runs.
                    adapter.notifyItemMoved(vhStart, vhEnd)
                    return true
                }
            }
            // A refused move cancels any pending long press on the view.
            cancelLongPress()
            return false
        }

        /**
         * Scroll speed ignores the elapsed time and the view sizes: 200 px beyond the edge gives
         * 20 px per step.
         */
        override fun interpolateOutOfBoundsScroll(recyclerView: RecyclerView, viewSize: Int, viewSizeOutOfBounds: Int, totalSize: Int, msSinceStartScroll: Long): Int {
            return viewSizeOutOfBounds / 10
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * The last position returns 0, so it cannot start a drag at all.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (viewHolder.adapterPosition <= adapter.itemCount - 2) {
                super.getDragDirs(recyclerView, viewHolder)
            } else {
                0
            }
        }

        /**
         * Runs when the drag ends; the holder's adapter position at that moment becomes the
         * destination index for the part.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)

            val target = latestTarget
            if (target != null) {
                val vhEnd = viewHolder.adapterPosition
                if (vhEnd <= adapter.itemCount - 2) {
                    val vh = (unwrapViewHolder(viewHolder) as? VideoItemViewHolder)
                    val vhTarget = (unwrapViewHolder(target) as? VideoItemViewHolder)
                    if (vh != null && vhTarget != null) {
                        val settings = videoCompositionSettings
                        // The move happens between lock and unlock, and finally makes sure the
                        // lock is released even if movePart throws.
                        settings.lock()
                        try {
                            settings.parts
                            val from = vh.data?.video
                            if (from != null) {
                                // The part is moved by identity to index vhEnd; the menu is
                                // refreshed and the whole list rebound so the view matches the
                                // settings.
                                settings.movePart(from, vhEnd)
                                menuState.refresh()
                                adapter.notifyDataSetChanged()
                            }
                        } finally {
                            settings.unlock()
                        }
                    }
                }
            }
            // Reset on every path, so a later drag with no successful move changes nothing.
            latestTarget = null
        }

        /**
         * Only forgets the remembered target; no drag is started here.
         */
        fun startDrag(viewHolder: RecyclerView.ViewHolder) {
            latestTarget = null
        }
    }

    /**
     * Uses the library tool panel when it is available; otherwise it launches a pick intent that
     * allows several videos.
     */
    @SuppressLint("NotifyDataSetChanged")
    protected fun openVideoPicker() {
        if (!tryToOpenLibrary()) {
            val resultHandler = (context as ImgLyContext).resultHandler
            val intent = Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*")
                putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("video/*"))
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            }

            try {
                // The callback runs only for RESULT_OK with data; anything else adds nothing.
                resultHandler.startActivityForResult(intent) { resultCode, data ->
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        val videoClipList = ArrayList<VideoCompositionSlice>()
                        val clipData = data.clipData
                        // With several items, each URI is resolved and kept only if it resolves to
                        // a video; items that are not videos are skipped without a toast.
                        if (clipData != null) {
                            with(clipData) {
                                if (itemCount > 0) {
                                    for (i in 0 until itemCount) {
                                        val resolvedUri = getItemAt(i).uri?.let { UriResolver.resolveUri(stateHandler, it) }
                                        if (resolvedUri != null && MediaType.getMediaType(resolvedUri) == MediaType.VIDEO) {
                                            videoClipList.add(VideoCompositionSlice(resolvedUri))
                                        }
                                    }
                                }
                            }
                        } else {
                            // With a single item, a missing or non-video URI shows the NOT_A_VIDEO
                            // toast instead.
                            val resolvedUri = data.data?.let { UriResolver.resolveUri(stateHandler, it) }
                            if (resolvedUri != null && MediaType.getMediaType(resolvedUri) == MediaType.VIDEO) {
                                videoClipList.add(VideoCompositionSlice(resolvedUri))
                            } else {
                                Toast.makeText(AppContext.getContext(), ToastMessages.NOT_A_VIDEO, Toast.LENGTH_LONG).show()
                            }
                        }
                        // The parts are added on the main thread, then items are reset and the
                        // whole list rebound, so the list and the menu reflect the new parts.
                        ThreadUtils.runOnMainThread {
                            videoClipList.forEach {
                                videoCompositionSettings.addPart(it)
                            }
                            adapter.setItems(adapter.items)
                            adapter.notifyDataSetChanged()
                            menuState.refresh()
                        }
                    }
                }
            } catch (e: ActivityNotFoundException) {
                // Shown when no activity can handle the pick intent.
                Toast.makeText(AppContext.getContext(), ToastMessages.NO_PICKER, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onDragEvent(event: DragEvent): Boolean {
        return super.onDragEvent(event)
    }

    /**
     * Returns true only when the library panel reports that it is available, and then opens that
     * tool as a side effect.
     */
    fun tryToOpenLibrary(): Boolean {
        return try {
            VideoLibraryToolPanel.isAvailable(stateHandler).also { if (it) menuState.openTool("imgly_tool_video_library") }
        } catch (e: NoClassDefFoundError) {
            false
        }
    }

    /**
     * A fresh adapter is created on each call, and its click handler is registered here.
     */
    private fun setListAdapter(list: List<AdapterItem>) {
        adapter = ItemListAdapter()
        adapter.setItems(list)
        setAdapter(adapter)
        adapter.setOnItemClick {
            when (it) {
                is VideoAddItem -> {
                    openVideoPicker()
                }
                is VideoItem -> {
                    // Tapping a clip makes it the current video and switches to the composition
                    // trim tool.
                    videoState.video = it.video
                    menuState.selectedToolId = "imgly_tool_composition_trim"
                }
            }
        }
    }

    /**
     * Holds the bound VideoItem, or null for any other item such as the add entry; TouchCallback
     * reads it to find the part to move.
     */
    @Keep
    class VideoItemViewHolder(v: View) : DefaultViewHolder(v) {
        var data: VideoItem? = null

        override fun bindData(item: PanelItem) {
            super.bindData(item)
            data = item as? VideoItem
        }
    }

    /**
     * Marks the add position in the list; it is not selectable and is identified by its class
     * alone.
     */
    @Keep
    class VideoAddItem : PanelItem("Video1") {
        override fun getLayout(): Int = MenuIds.addVideoItemLayout

        override fun getViewHolderClass(): Class<out VideoItemViewHolder> = VideoItemViewHolder::class.java

        override fun isSelectable(): Boolean {
            return false
        }

        /**
         * Any two VideoAddItem instances are equal, and the constant hash code 0 is consistent
         * with that.
         */
        override fun equals(other: Any?): Boolean {
            return VideoAddItem::class == other?.let { it::class }
        }

        override fun hashCode(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoAddItem> = object : Parcelable.Creator<VideoAddItem> {
                override fun createFromParcel(source: Parcel): VideoAddItem {
                    return VideoAddItem()
                }

                override fun newArray(size: Int): Array<VideoAddItem?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Wraps one composition part and uses the thumbnail of the part's video source as its image.
     */
    @Keep
    class VideoItem(val video: CompositionPart) : PanelItem(null, video.videoSource.getThumbnailImageSource()) {

        override fun getLayout(): Int = MenuIds.videoItemLayout

        override fun getViewHolderClass(): Class<out VideoItemViewHolder> = VideoItemViewHolder::class.java

        override fun isSelectable(): Boolean {
            return true
        }

        /**
         * Equality and hash code both rely on the video source, so two parts with the same source
         * count as the same item.
         */
        override fun equals(other: Any?): Boolean {
            return video.videoSource == (other as? VideoItem)?.video?.videoSource
        }

        override fun hashCode(): Int {
            return video.videoSource.hashCode()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
                override fun createFromParcel(source: Parcel): VideoItem {
                    throw NotImplementedError()
                }

                override fun newArray(size: Int): Array<VideoItem?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The name is never set by this constructor (it passes null), so this falls back to
         * "unknown" unless name is assigned elsewhere.
         */
        override fun toString(): String {
            return name ?: "unknown"
        }
    }
}
