package ly.img.android.lannovo.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Insets
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animation.FolderItemAnimator
import kotlin.math.min
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.backend.views.abstracts.ImgLyUIRecyclerView
import ly.img.android.lannovo.ui.adapter.AdapterItem
import ly.img.android.lannovo.ui.adapter.EmptyAdapter
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import resources.Styleable

@Suppress("unused")
open class HorizontalListView @JvmOverloads @Throws(StateHandler.StateHandlerNotFoundException::class) constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ImgLyUIRecyclerView(context, attrs, defStyle) {
    open fun setAdapter(adapter: ItemListAdapter?) {
        super.setAdapter(adapter)
    }

    /**
     * Two rects reused on every layout pass, one for the left edge and one for the right edge, so
     * no rects are allocated per layout.
     */
    private val systemGestureRects = listOf(Rect(), Rect())

    /**
     * Factor applied to the horizontal fling velocity.
     */
    protected var velocityMultiplier: Double = 0.5

    val linearLayoutManager: LinearLayoutManager

    init {
        // Installs an EmptyAdapter before any caller sets one, so the list never runs without an
        // adapter. Detaching does the same.
        super.setAdapter(EmptyAdapter())
        // The animated attribute is read only when attributes are given. Without them, or without
        // the attribute, item animation stays off.
        val animated = attrs?.let {
            val array: TypedArray = context.theme.obtainStyledAttributes(
                    attrs, Styleable.HorizontalListView, defStyle, 0)
            array.getBoolean(Styleable.HorizontalListView_animated, false)
        } ?: false

        val layoutManager = LinearLayoutManager(this.context)
        layoutManager.setOrientation(0)
        layoutManager.setItemPrefetchEnabled(true)
        layoutManager.setInitialPrefetchItemCount(0)
        linearLayoutManager = layoutManager
        this.layoutManager = linearLayoutManager
        setAnimated(animated)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
    }

    /**
     * Smoothly scrolls to the item at [position].
     *
     * @param position The item position.
     */
    override fun smoothScrollToPosition(position: Int) {
        smoothScrollToPosition(position, false)
    }

    /**
     * Smoothly scrolls to the item at [position].
     *
     * @param position     The item position.
     * @param centerOfView Flag if the item should end up in the center of the view.
     */
    open fun smoothScrollToPosition(position: Int, centerOfView: Boolean) {
        val scroller =
                if (centerOfView) CenterSmoothScroller(context) else FastSmoothScroller(context)
        scroller.setTargetPosition(position)
        layoutManager?.startSmoothScroll(scroller)
    }

    override fun fling(velocityX: Int, velocityY: Int): kotlin.Boolean {
        // Only the horizontal velocity is scaled. With the default multiplier of 0.5, a fling of
        // 3000 px/s becomes 1500 px/s. Vertical velocity passes through unchanged.
        return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
    }

    final override fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        super.setLayoutManager(layoutManager)
    }

    open fun unwrapViewHolder(viewHolder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        val adapter = adapter
        // For any other adapter, or for no adapter, the holder is returned unchanged.
        return if (adapter is ItemListAdapter) adapter.unwrapViewHolder(viewHolder) else viewHolder
    }

    override fun onDetachedFromWindow() {
        // The adapter is swapped for an EmptyAdapter before the parent detaches. After
        // reattaching, the real adapter has to be set again.
        super.setAdapter(EmptyAdapter())
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: kotlin.Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Excludes a full-height strip as wide as the system gesture inset at each edge, so edge
        // swipes scroll the list instead of starting system gestures. For example, a left inset of
        // 30, a right inset of 30 and a width of 1080 give the rects (0,0,30,h) and
        // (1050,0,1080,h).
        val systemGestureInsets: Insets = rootView.rootWindowInsets.systemGestureInsets
        var rect = systemGestureRects[0]
        rect.set(0, 0, systemGestureInsets.left, height)
        rect = systemGestureRects[1]
        rect.set(width - systemGestureInsets.right, 0, width, height)
        setSystemGestureExclusionRects(systemGestureRects)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): kotlin.Boolean {
        // Rejects multi-touch events and the one event whose eventTime equals ignoredEvent.
        // Rejected events are not passed to super and are reported as not consumed.
        return !(ignoredEvent == e.eventTime || e.pointerCount != 1) && super.onTouchEvent(e)
    }

    /**
     * Scrolls an item to a position with the offset [offset].
     *
     * @param entity The item to scroll to.
     * @param offset The offset in pixel to the outside.
     */
    open fun scrollItemToPositionWithOffset(entity: AdapterItem, offset: Int) {
        // Does nothing unless the adapter is an ItemListAdapter.
        val it = adapter as? ItemListAdapter
        if (it != null) {
            val index = it.getIndexOf(entity)
            linearLayoutManager.scrollToPositionWithOffset(index, offset)
        }
    }

    /**
     * Sets the list view animations.
     * Call this method to enable our given animations.
     * [setFolderAnimator]
     *
     * @param animate True if the animation should be set, false removes the item animator.
     */
    fun setAnimated(animate: kotlin.Boolean) {
        // Passing false removes every item animator, including the default one.
        if (animate)
            setFolderAnimator()
        else
            itemAnimator = null
    }


    /**
     * This method sets the custom animator [FolderItemAnimator].
     *
     * @see FolderItemAnimator
     */
    fun setFolderAnimator() {
        val animator = FolderItemAnimator()

        animator.setAddDuration(300)
        animator.setChangeDuration(0)
        animator.setMoveDuration(300)
        animator.setRemoveDuration(300)

        itemAnimator = animator
    }

    /**
     * Callback invoked when a layout pass has completed.
     */
    interface LayoutCompleteListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    /**
     * Moves smooth to a item.
     *
     * @param entity        The item to move to.
     * @param isAnimated    Flag if a smooth should be used.
     * @param scrollForward Flag to scroll to item entity + 1 so that the following item is visible too.
     */
    @JvmOverloads
    open fun scrollItemToVisibleArea(
            entity: AdapterItem,
            isAnimated: kotlin.Boolean = false,
            scrollForward: kotlin.Boolean = true
    ) {
        val adapter = adapter as? ItemListAdapter
        if (adapter != null) {
            // A negative result is treated as layout not yet done, and the same request is
            // replayed from the layout-complete callback.
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() >= 0) {
                val index = adapter.getIndexOf(entity)
                if (isAnimated) {
                    smoothScrollToPosition(index)
                } else {
                    if (scrollForward && childCount > 0) {
                        // Targets the item after entity so the following item is visible too. The
                        // target is clamped to the last index: with 5 items, index 4 stays 4.
                        smoothScrollToPosition(min(index + 1, adapter.itemCount - 1))
                    } else {

                        // Scroll only if the seeking item is not in view
                        val target = index
                        val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()

                        // Jumps without animation, and only when the target lies outside the range
                        // from firstVisibleItem to lastVisibleItem.
                        if (firstVisibleItem > target || target > lastVisibleItem) {
                            linearLayoutManager.scrollToPositionWithOffset(target, 0)
                        }
                    }
                }
            } else {
                // Layout not done
                linearLayoutManager.setLayoutCompleteListener(object : LayoutCompleteListener {
                    override fun onLayoutCompleted(state: RecyclerView.State) {
                        linearLayoutManager.setLayoutCompleteListener(null)
                        scrollItemToVisibleArea(entity, isAnimated, scrollForward)
                    }
                })
            }
        }
    }

    inner class LinearLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {
        private var layoutCompleteListener: LayoutCompleteListener? = null

        /**
         * Sets the layout completed listener.
         *
         * @see LayoutCompleteListener
         * @see LayoutCompleteListener.onLayoutCompleted
         */
        fun setLayoutCompleteListener(listener: LayoutCompleteListener?) {
            layoutCompleteListener = listener
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // The listener runs after the base class has handled the call, and it runs on every
            // call until it is cleared.
            layoutCompleteListener?.onLayoutCompleted(state)
        }
    }

    /**
     * A custom smooth scroller to always center the snapped item.
     */
    private class CenterSmoothScroller(context: Context) : FastSmoothScroller(context) {
        override fun calculateDtToFit(boxStart: Int, boxEnd: Int, viewStart: Int, viewEnd: Int, snapPreference: Int): Int {
            return viewStart + (viewEnd - viewStart) / 2 - (boxStart + (boxEnd - boxStart) / 2)
        }
    }

    /**
     * A custom smooth scroller to scroll fast to a target from every start speed.
     */
    private open class FastSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateTimeForScrolling(dx: Int): Int {
            return if (dx < 1) 5 else 60
        }
    }

    companion object {
        /**
         * Shared by all instances. The default of -1 matches no event, because eventTime is never
         * negative.
         */
        @JvmField
        var ignoredEvent = -1L
    }
}
