/*
 * Maps each item's layout and view holder class to a numeric view type, builds holders by
 * reflection from that pair, and binds each row through its holder. Each holder keeps a back
 * reference to the adapter, so a row reports selection, clicks and redraws through it. The
 * selection is one item, compared by equality, and changing it redraws both the old and the new
 * row. setItems and its aliases replace the whole list, while addItem appends to it.
 */
package ly.img.android.lannovo.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.ui.panels.item.PanelItem
import ly.img.android.lannovo.ui.viewholder.DefaultViewHolder

/**
 * Shows a list of [AdapterItem]s; each row is inflated from the item's layout and bound by the view
 * holder class the item names. Keeps one selected item and reports clicks to the click listener.
 */
open class ItemListAdapter @JvmOverloads constructor(private val flavor: String = PanelItem.FLAVOR_OPTION_LIST) :
    RecyclerView.Adapter<ItemListAdapter.ViewHolder<*, *>>() {

    fun interface OnItemClickListener<T : AdapterItem> {
        fun onItemClick(item: T)
    }

    /** [OnItemClickListener] under the name the panels give it. */
    fun interface ItemClickListener<T : AdapterItem> : OnItemClickListener<T>

    /**
     * Never changed in place: setItems and addItem both assign a new list, so a list handed in is
     * not altered by the adapter.
     */
    internal var data: List<AdapterItem> = emptyList()
    /**
     * Kept across setItems; a row shows as selected only when its item equals this one.
     */
    private var selected: AdapterItem? = null
    private var clickListener: OnItemClickListener<AdapterItem>? = null
    /**
     * The index in this list is the view type. Entries are only ever added, so a type number stays
     * valid for the adapter's lifetime.
     */
    private val viewTypes = ArrayList<Pair<Int, Class<*>>>()

    val items: List<AdapterItem>
        get() = data

    fun setItems(list: List<AdapterItem>) {
        data = list
        notifyDataSetChanged()
    }

    fun setData(list: List<AdapterItem>) = setItems(list)

    var dataSource: List<AdapterItem>
        get() = data
        set(value) = setItems(value)

    @Suppress("UNCHECKED_CAST")
    var itemClickListener: OnItemClickListener<*>?
        get() = clickListener
        set(value) { clickListener = value as OnItemClickListener<AdapterItem>? }

    /** Adds [item] at the end unless the list holds it already. */
    fun addItem(item: AdapterItem) {
        // Membership is by equals, so an equal item is not added twice. The new row is the last
        // index: a list grown to size 3 reports position 2.
        if (item !in data) {
            data = data + item
            notifyItemInserted(data.size - 1)
        }
    }

    fun refreshItemSelection(position: Int) = notifyItemChanged(position)

    @Suppress("UNCHECKED_CAST")
    fun <T : AdapterItem> setOnItemClickListener(listener: OnItemClickListener<T>?) {
        // Unchecked cast: a listener typed for a subclass still receives any clicked item.
        clickListener = listener as OnItemClickListener<AdapterItem>?
    }

    fun setOnItemClick(listener: (AdapterItem) -> Unit) = setOnItemClickListener(OnItemClickListener(listener))

    fun getIndexOf(item: AdapterItem?) = data.indexOf(item)

    fun indexOf(item: AdapterItem?) = getIndexOf(item)

    fun indexOfItem(item: AdapterItem?) = getIndexOf(item)

    fun getItemAt(position: Int): AdapterItem? = data.getOrNull(position)

    var selectedItem: AdapterItem?
        get() = selected
        @JvmName("assignSelectedItem") set(value) = setSelectedItem(value)

    fun setSelectedItem(item: AdapterItem?) {
        // The old index is looked up before `selected` is reassigned, so the old row loses and the
        // new row gains the selected state; an index of -1 (null or an item not in the list) is
        // skipped.
        val old = getIndexOf(selected)
        selected = item
        if (old >= 0) notifyItemChanged(old)
        getIndexOf(item).let { if (it >= 0) notifyItemChanged(it) }
    }

    /** Selects [item] as the user would, then reports it to the click listener. */
    fun performClick(item: AdapterItem) {
        // A non-selectable item still reaches the listener but leaves the selection unchanged.
        if (item.isSelectable()) setSelectedItem(item)
        clickListener?.onItemClick(item)
    }

    fun performClickAt(position: Int) {
        getItemAt(position)?.let { performClick(it) }
    }

    fun setSelectionAt(position: Int) = setSelectedItem(getItemAt(position))

    fun unwrapViewHolder(viewHolder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? = viewHolder

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // A null holder class falls back to DefaultViewHolder. For example, rows (A, H), (A, H),
        // (B, H) get types 0, 0 and 1, because pairs compare by value.
        val key = item.getLayout(flavor) to (item.getViewHolderClass() ?: DefaultViewHolder::class.java)
        val index = viewTypes.indexOf(key)
        return if (index >= 0) index else viewTypes.size.also { viewTypes.add(key) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*, *> {
        val (layout, holderClass) = viewTypes[viewType]
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // The holder class needs a public constructor taking a View and must extend ViewHolder, or
        // getConstructor or the cast throws. The adapter is attached so the holder's dispatch
        // methods can reach it.
        return (holderClass.getConstructor(View::class.java).newInstance(view) as ViewHolder<*, *>).also { it.adapter = this }
    }

    override fun onBindViewHolder(holder: ViewHolder<*, *>, position: Int) {
        val item = data[position]
        holder.bindItem(item)
        holder.setSelectedState(item == selected)
        // Runs after bindData and the selection state, so what the item sets on the view is not
        // overwritten by them.
        item.onBind(holder.itemView)
        item.setDirtyFlag(false)
    }

    /**
     * Binds one row to its item of type [T]; [D] is data made for it off the list, e.g. a thumbnail.
     */
    abstract class ViewHolder<T, D>(view: View) : RecyclerView.ViewHolder(view) {
        internal var adapter: ItemListAdapter? = null
        private var item: AdapterItem? = null

        val stateHandler: StateHandler by lazy { StateHandler.fromContext(view.context) }

        protected val uiDensity: Float = view.resources.displayMetrics.density

        @Suppress("UNCHECKED_CAST")
        internal fun bindItem(item: AdapterItem) {
            this.item = item
            val typed = item as T
            bindData(typed)
            // createAsyncData runs here, on the binding call. Only a non-null result triggers the
            // second bindData, and the default returns null.
            createAsyncData(typed)?.let { bindData(typed, it) }
        }

        abstract fun bindData(data: T)

        open fun bindData(data: T, asyncData: D) {}

        open fun createAsyncData(item: T?): D? = null

        open fun setSelectedState(selected: Boolean) {
            itemView.isSelected = selected
        }

        fun dispatchSelection() {
            val item = item ?: return
            // Does nothing before the first bind, or for a non-selectable item.
            if (item.isSelectable()) adapter?.setSelectedItem(item)
        }

        fun dispatchOnItemClick() {
            val item = item ?: return
            adapter?.clickListener?.onItemClick(item)
        }

        fun dispatchInvalidate() {
            val position = adapterPosition
            // adapterPosition is negative while the holder has no position, and then no redraw is
            // requested.
            if (position >= 0) adapter?.notifyItemChanged(position)
        }
    }

    /** [ViewHolder] under the name the item classes give their holders. */
    abstract class ItemViewHolder<T, D>(view: View) : ViewHolder<T, D>(view)
}
