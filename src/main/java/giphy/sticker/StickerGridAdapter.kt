/*
 * Shows Giphy items from paging data as a grid of fixed-ratio image cells. Binding clears the
 * cell, tags it with its preview URL and queues a download on a two-thread pool shared by every
 * adapter. The decoded bitmap is posted back and shown only if the cell still carries that URL.
 */
package giphy.sticker

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import java.util.concurrent.Executors
import ly.img.android.lannovo.giphy.data.Item

/** The grid of Giphy stickers: each cell shows the item's still preview and hands a tapped item to [onItemSelected]. */
class StickerGridAdapter(
    private val onItemSelected: (Item) -> Unit,
    private val aspectRatio: Float,
) : PagingDataAdapter<Item, StickerGridAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /** A cell [aspectRatio] wide to 1 high. */
    private inner class CellView(context: Context) : ImageView(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // The height follows the measured width, whatever the parent offers: 300 px wide with
            // aspectRatio 1.5 gives 200 px.
            setMeasuredDimension(width, (width / aspectRatio).toInt())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = CellView(parent.context)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        val url = item.images.fixedWidth.url
        // Clearing the image and setting the tag stop a recycled cell from showing the previous
        // item's picture. If the cell is rebound before the download ends, the tag changes.
        holder.image.setImageDrawable(null)
        holder.image.tag = url
        holder.image.setOnClickListener { onItemSelected(item) }
        loader.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                // A failed download or decode leaves bitmap null, so the cell shows no picture.
                null
            }
            // The check runs on the view's thread and drops a bitmap whose cell now waits for
            // another URL.
            holder.image.post { if (holder.image.tag == url) holder.image.setImageBitmap(bitmap) }
        }
    }

    companion object {
        /**
         * At most two previews download at once across all adapters; daemon threads do not keep
         * the process alive.
         */
        private val loader = Executors.newFixedThreadPool(2) { Thread(it, "GiphyPreview").apply { isDaemon = true } }

        private val DIFF = object : DiffUtil.ItemCallback<Item>() {
            // Items with the same id are the same sticker; a change in any other field counts as a
            // content change, found by equals.
            override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
        }
    }
}
