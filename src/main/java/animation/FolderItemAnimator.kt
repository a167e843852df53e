package animation

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** Animates items of a list folder opening and closing: added items fade and slide in from their folder. */
class FolderItemAnimator : DefaultItemAnimator() {
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        holder.itemView.translationX = -holder.itemView.width / 2f
        holder.itemView.animate().translationX(0f).setDuration(addDuration).start()
        return super.animateAdd(holder)
    }

    override fun onAddFinished(item: RecyclerView.ViewHolder) {
        item.itemView.translationX = 0f
    }
}
