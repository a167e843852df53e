/*
 * An ArrayList that reports single-entry changes to its SelectionListeners, can keep Item entries
 * linked to their neighbours, takes back an undo state in place and writes its entries to a
 * Parcel. Each overridden add, removeAt and set changes the list first, then relinks, then calls
 * the listeners with indices after the change.
 */
package ly.img.android.lannovo.utils

import android.os.Parcel
import android.os.Parcelable
import revert.Revertible

/** An ArrayList of list items that parcels its entries. */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable, Revertible {
    /** An entry that knows its neighbours in a linked list. */
    interface Item<T> {
        var previousPart: T?
        var nextPart: T?
    }

    /** Told of the list's changes (indices of the list after the change; ranges end exclusive). */
    interface SelectionListener {
        fun onListChanged(list: List<*>) {}
        fun onItemChanged(list: List<*>, position: Int) {}
        fun onItemRemoved(list: List<*>, position: Int) {}
        fun onItemAdded(list: List<*>, position: Int) {}
        fun onItemRangeAdded(list: List<*>, positionStart: Int, positionEnd: Int) {}
        fun onItemRangeRemoved(list: List<*>, positionStart: Int, positionEnd: Int) {}
        fun onItemReplaced(list: List<*>, position: Int) {}
        fun onItemRangeChanged(list: List<*>, positionStart: Int, positionEnd: Int) {}
        fun onCategoryInserted(data: List<*>, index: Int) {}
        fun onCategoryRangeChanged(data: List<*>, positionStart: Int, positionEnd: Int) {}
        fun onCategoryRemoved(data: List<*>, index: Int) {}
        fun onCategoryMoved(data: List<*>, index: Int) {}
        fun onCategoryCleared(data: List<*>) {}
        fun onAudioInserted(data: List<*>, positionStart: Int) {}
        fun onAudioRangeChanged(data: List<*>, positionStart: Int, itemCount: Int) {}
    }

    private val callbacks = WeakCallSet<SelectionListener>()

    fun addCallback(listener: SelectionListener) = callbacks.add(listener)

    /** True if the [Item] entries are kept linked to their neighbours on every change. */
    private var linked = false

    constructor() : super()

    constructor(linked: Boolean) : super() {
        this.linked = linked
    }

    constructor(list: Collection<T>) : super(list)

    protected constructor(parcel: Parcel) : super() {
        // Reads the entries in the order writeToParcel wrote them; the linked flag is not in the
        // parcel and stays false.
        @Suppress("UNCHECKED_CAST")
        parcel.readList(this as MutableList<Any?>, DataSourceArrayList::class.java.classLoader)
    }

    fun setItems(items: Collection<T>) {
        clear()
        addAll(items)
    }

    /**
     * Appending reports the new last index, e.g. 3 after adding to a list of three entries; every
     * add reports both an item and a category insert.
     */
    override fun add(element: T) = super.add(element).also { relink(); callbacks.forEach { it.onItemAdded(this, size - 1); it.onCategoryInserted(this, size - 1) } }

    override fun add(index: Int, element: T) = super.add(index, element).also { relink(); callbacks.forEach { it.onItemAdded(this, index); it.onCategoryInserted(this, index) } }

    /**
     * Goes through removeAt, so a removal by value is reported too. Only the first equal entry is
     * removed; an absent one returns false with no callback.
     */
    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun removeAt(index: Int) = super.removeAt(index).also { relink(); callbacks.forEach { it.onItemRemoved(this, index); it.onCategoryRemoved(this, index) } }

    /**
     * A replacement reports only onItemChanged, with no category call.
     */
    override fun set(index: Int, element: T) = super.set(index, element).also { relink(); callbacks.forEach { it.onItemChanged(this, index) } }

    @Suppress("UNCHECKED_CAST")
    private fun relink() {
        if (!linked) return
        // Every entry is relinked on each change, so one change costs time in proportion to the
        // size. Entries that are not Items are skipped but still count as neighbours, and the
        // first and last entries get null on their open side.
        for (i in indices) (get(i) as? Item<T>)?.apply {
            previousPart = getOrNull(i - 1)
            nextPart = getOrNull(i + 1)
        }
    }

    /** Takes the entries of [state] (a list dumped for undo) in place, so holders of this list see them. */
    @Suppress("UNCHECKED_CAST")
    override fun revertTo(state: Any?) {
        // Uses the ArrayList methods directly, so the entries are swapped without any listener
        // call and are only relinked.
        super.clear()
        super.addAll(state as Collection<T>)
        relink()
    }

    fun removeCallback(listener: SelectionListener) = callbacks.remove(listener)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(this)

    companion object {
        /** The list written by [writeToParcel], its items read with [classLoader]. */
        @JvmStatic
        fun <T> readFromParcel(parcel: Parcel, classLoader: ClassLoader?): DataSourceArrayList<T> =
            DataSourceArrayList<T>().apply {
                @Suppress("UNCHECKED_CAST")
                parcel.readList(this as MutableList<Any?>, classLoader)
            }

        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceArrayList<*>> = object : Parcelable.Creator<DataSourceArrayList<*>> {
            // Rebuilds through the parcel constructor, which reads the entries with this class's
            // class loader.
            override fun createFromParcel(source: Parcel) = DataSourceArrayList<Any?>(source)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceArrayList<*>>(size)
        }
    }
}
