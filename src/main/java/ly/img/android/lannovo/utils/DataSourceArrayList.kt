package ly.img.android.lannovo.utils

import android.os.Parcel
import android.os.Parcelable

/** An ArrayList of list items that parcels its entries. */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {
    /** An entry that knows its neighbours in a linked list. */
    interface Item<T> {
        var previousPart: T?
        var nextPart: T?
    }

    /** Told of the list's changes (indices of the list after the change; ranges end exclusive). */
    interface SelectionListener {
        fun listItemAdded(data: List<*>, index: Int)
        fun listItemChanged(data: List<*>, index: Int)
        fun listItemsChanged(data: List<*>, startIndex: Int, endIndex: Int)
        fun listItemRemoved(data: List<*>, index: Int)
        fun listItemReplaced(data: List<*>, index: Int)
        fun listInvalid(data: List<*>)
        fun listItemsRemoved(data: List<*>, startIndex: Int, endIndex: Int)
        fun listItemsAdded(data: List<*>, startIndex: Int, endIndex: Int)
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
        @Suppress("UNCHECKED_CAST")
        parcel.readList(this as MutableList<Any?>, DataSourceArrayList::class.java.classLoader)
    }

    fun setItems(items: Collection<T>) {
        clear()
        addAll(items)
    }

    override fun add(element: T) = super.add(element).also { relink(); callbacks.forEach { it.listItemAdded(this, size - 1) } }

    override fun add(index: Int, element: T) = super.add(index, element).also { relink(); callbacks.forEach { it.listItemAdded(this, index) } }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun removeAt(index: Int) = super.removeAt(index).also { relink(); callbacks.forEach { it.listItemRemoved(this, index) } }

    override fun set(index: Int, element: T) = super.set(index, element).also { relink(); callbacks.forEach { it.listItemReplaced(this, index) } }

    @Suppress("UNCHECKED_CAST")
    private fun relink() {
        if (!linked) return
        for (i in indices) (get(i) as? Item<T>)?.apply {
            previousPart = getOrNull(i - 1)
            nextPart = getOrNull(i + 1)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeList(this)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceArrayList<*>> = object : Parcelable.Creator<DataSourceArrayList<*>> {
            override fun createFromParcel(source: Parcel) = DataSourceArrayList<Any?>(source)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceArrayList<*>>(size)
        }
    }
}
