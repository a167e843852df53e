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
