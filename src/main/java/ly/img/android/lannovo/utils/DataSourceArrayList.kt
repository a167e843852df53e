package ly.img.android.lannovo.utils

import android.os.Parcel
import android.os.Parcelable

/** An ArrayList of list items that parcels its entries. */
open class DataSourceArrayList<T> : ArrayList<T>, Parcelable {
    constructor() : super()

    constructor(list: Collection<T>) : super(list)

    protected constructor(parcel: Parcel) : super() {
        @Suppress("UNCHECKED_CAST")
        parcel.readList(this as MutableList<Any?>, DataSourceArrayList::class.java.classLoader)
    }

    fun setItems(items: Collection<T>) {
        clear()
        addAll(items)
    }

    /** Told of changes to the list (the sticker tool re-shows a category that changed). */
    interface SelectionListener {
        fun onListChanged(list: List<*>)
        fun onItemChanged(list: List<*>, position: Int)
        fun onItemRemoved(list: List<*>, position: Int)
        fun onItemAdded(list: List<*>, position: Int)
        fun onItemRangeAdded(list: List<*>, positionStart: Int, positionEnd: Int)
        fun onItemRangeRemoved(list: List<*>, positionStart: Int, positionEnd: Int)
        fun onItemReplaced(list: List<*>, position: Int)
        fun onItemRangeChanged(list: List<*>, positionStart: Int, positionEnd: Int)
    }

    @Transient
    private var callbacks: MutableSet<SelectionListener>? = null

    fun addCallback(listener: SelectionListener) {
        (callbacks ?: LinkedHashSet<SelectionListener>().also { callbacks = it }).add(listener)
    }

    fun removeCallback(listener: SelectionListener) {
        callbacks?.remove(listener)
    }

    override fun set(index: Int, element: T): T = super.set(index, element).also {
        callbacks?.toList()?.forEach { it.onItemChanged(this, index) }
    }

    fun addAllItems(items: Collection<T>) = addAll(items)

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
            override fun createFromParcel(source: Parcel) = DataSourceArrayList<Any?>(source)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceArrayList<*>>(size)
        }
    }
}
