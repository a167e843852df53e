/*
 * An image view that wraps every bitmap, drawable, resource id or ImageSource it receives in a
 * ContentState and shows it through applyContent. Directly displayable content is set at once. A
 * source that needs async loading is parked in lazyContent, and SourceLoader runs on a worker: it
 * reads that content back on the main thread, works out a target size, builds a drawable or
 * bitmap, and returns a new ContentState with the same id through applyContentFromWorker. Matching
 * ids lets results from superseded requests be dropped. While attached, the view is registered as
 * a ProviderState listener.
 */
package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import geometry.ImageSize
import geometry.isZero
import ly.img.android.lannovo.backend.decoder.ImageFileFormat
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.ProviderState
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.utils.BitmapConstants
import ly.img.android.lannovo.utils.ThreadUtils
import sdk.AppEnvironment
import product.Product

open class ImageSourceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), ProviderState.Listener {
    companion object {
        @JvmField
        var animatedGifEnabled = true
    }

    /**
     * Content waiting for the worker. It is written on the main thread and read by the worker
     * through runOnMainThreadSync. It is cleared whenever directly displayable content is applied,
     * so pending loads for older requests are discarded.
     */
    @Volatile
    private var lazyContent: ContentState? = null

    @Volatile
    private var currentContent: ContentState? = null
    /**
     * Incremented each time a ContentState takes its default id. The worker passes the old id into
     * the states it builds, so their results can be matched to the request.
     */
    private var contentId = 0
    /**
     * When true, the previous image stays visible while a new source loads instead of being
     * cleared.
     */
    var lazyUpdate: kotlin.Boolean = false

    /**
     * The [StateHandler] of this view's context, or null if there is none.
     */
    val stateHandler: StateHandler?
    private var sourceType = Product.from(context)
    private val sourceLoader: ThreadUtils.WorkerThreadRunnable

    init {
        val loaderName = "ImageSourceView-SourceLoader" + System.identityHashCode(this)
        sourceLoader = SourceLoader(loaderName + System.identityHashCode(null), this)
        // Null when the context has no StateHandler; every later use is null-safe.
        stateHandler = try {
            StateHandler.fromContext(context)
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            // No state handler is available for this context.
            null
        }
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        applyContent(ContentState(bitmap = bitmap))
    }

    override fun setImageDrawable(drawable: Drawable?) {
        applyContent(ContentState(drawable = drawable))
    }

    override fun setImageResource(resourceId: Int) {
        applyContent(ContentState(resourceId = resourceId))
    }

    fun setImageSource(source: ImageSource?) {
        source?.setContext(context)
        applyContent(ContentState(source = source))
    }

    /**
     * Content is picked by priority: bitmap, then a non-zero resource id, then drawable, then
     * source. For example, ContentState(bitmap = b, drawable = d) shows b.
     */
    private fun applyContent(content: ContentState) {
        if (content.bitmap != null) {
            this.lazyContent = null
            super.setImageBitmap(content.bitmap)
        } else if (content.resourceId != 0) {
            this.lazyContent = null
            super.setImageResource(content.resourceId)
        } else if (content.drawable != null) {
            this.lazyContent = null
            super.setImageDrawable(content.drawable)
        } else {
            // A source equal to the current one is not reloaded, and currentContent is still
            // replaced below.
            if (content.source != null && content.source != currentContent?.source) {
                // Sources that have a resource id and are static are set synchronously from that
                // id; all other sources go to the worker.
                if (content.needsAsyncLoad) {
                    this.lazyContent = content
                    if (!lazyUpdate) {
                        super.setImageDrawable(null)
                    }
                    sourceLoader.execute()
                } else {
                    this.lazyContent = null
                    super.setImageResource(content.source.resourceId)
                }
            }
        }
        currentContent = content
    }

    /**
     * The worker result is applied only if lazyContent still has the same id. If newer lazy
     * content replaced it, the loader runs again for that content. If lazyContent was cleared in
     * the meantime, the result is dropped.
     */
    private fun applyContentFromWorker(content: ContentState) {
        ThreadUtils.runOnMainThread {
            if (lazyContent?.id == content.id) {
                applyContent(content)
            } else if (lazyContent != null) {
                sourceLoader.execute()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateHandler?.getStateModel(ProviderState::class)
                ?.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler?.getStateModel(ProviderState::class)
                ?.removeListener(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs the loader again the first time the view gets a positive size, because a load tried
        // before layout found a zero content size and produced nothing.
        if (oldw <= 0 && oldh <= 0 && w > 0 && h > 0 && lazyContent != null) {
            sourceLoader.execute()
        }
    }

    private inner class ContentState constructor(
            val id: Int = contentId.also { contentId++ },
            val resourceId: Int = 0,
            val bitmap: Bitmap? = null,
            val drawable: Drawable? = null,
            val source: ImageSource? = null

    ) {
        // Unless the scale type is CENTER, content is decoded to the view's size.
        val fitBounds: kotlin.Boolean = scaleType != ImageView.ScaleType.CENTER

        private var viewSize = ImageSize(0, 0)
        private var contentSize = ImageSize(0, 0)
        val needsAsyncLoad: kotlin.Boolean = source != null && (!source.hasResourceId() || !source.isStaticImage)


        // Caches the view size. Before layout it schedules a main-thread read and returns zero for
        // now.
        private val resolveViewSize : ImageSize
            get() {
                if (viewSize.isZero()) {
                    val image = this@ImageSourceView
                    val imageWidth = image.width
                    val imageHeight = image.height
                    if (imageWidth > 0 && imageHeight > 0) {
                        viewSize = ImageSize(imageWidth, imageHeight)
                    } else {
                        ThreadUtils.runOnMainThread {
                            viewSize = ImageSize(image.width, image.height)
                        }
                    }
                }
                return viewSize
            }

        // Computed once and cached. A drawable with intrinsic size -1 x 200, shown with CENTER in
        // a 300 x 400 view, gives 300 x 200. Content with nothing set gives 1 x 1.
        val getContentSize : ImageSize
            get() {
                val newSize: ImageSize
                if (contentSize.isZero()) {
                    newSize = when {
                        fitBounds -> {
                            resolveViewSize
                        }
                        bitmap != null -> {
                            ImageSize(bitmap.width, bitmap.height)
                        }
                        drawable != null -> {
                            ImageSize(
                                    drawable.intrinsicWidth.takeIf { it > 0 } ?: resolveViewSize.width,
                                    drawable.intrinsicHeight.takeIf { it > 0 } ?: resolveViewSize.height)
                        }
                        resourceId != 0 -> {
                            val s = BitmapConstants.getResourceSize(AppEnvironment.current(), resourceId)
                            ImageSize(s[0],
                                    s[1])
                        }
                        source != null -> {
                            source.size
                        }
                        else -> ImageSize(1, 1)
                    }
                    // A zero result is stored too, but it fails the isZero check, so the size is
                    // computed again on the next access.
                    contentSize = newSize
                }
                return contentSize
            }
    }

    class SourceLoader(s: String, private val view: ImageSourceView) : ThreadUtils.WorkerThreadRunnable(s) {
        override fun run() {
            var content: ContentState? = ThreadUtils.runOnMainThreadSync { view.lazyContent }
            if (content != null) {
                val source = content.source
                if (source != null) {
                    val size = content.getContentSize
                    // With a zero size the unchanged lazy content is posted back. Its source
                    // equals the current source, so nothing is shown until onSizeChanged triggers
                    // another load.
                    if (!size.isZero()) {
                        // GIFs are animated only when the global switch is on and the product is
                        // not LANNOVO. They keep the source's drawable instead of a decoded bitmap.
                        val doAnimate = animatedGifEnabled
                                && view.sourceType != Product.LANNOVO
                                && source.getImageFormat() == ImageFileFormat.GIF
                        // Stateful sources get a state-list drawable built for the computed size.
                        // Other sources are decoded to a bitmap at that size using the view's
                        // current drawable state.
                        val stateful = source.isStateful
                        content = when {
                            // Keeping content.id lets applyContentFromWorker match this result to
                            // the pending request.
                            doAnimate -> view.ContentState(content.id, source = source, drawable = source.drawable)
                            stateful -> view.ContentState(content.id, source = source, drawable = source.createStateListDrawable(size))
                            else -> view.ContentState(content.id, source = source,
                                    bitmap = source.getBitmap(size.width,
                                            size.height,
                                            true,
                                            view.drawableState))
                        }
                    }
                    view.applyContentFromWorker(content)
                }
            }
        }
    }
}
