package datasource

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.utils.DataSourceArrayList

/** A [DataSourceArrayList] of items with a string id. */
open class DataSourceIdItemList<T : DataSourceIdItemList.IdItem> : DataSourceArrayList<T> {
    interface IdItem {
        fun getId(): String
    }

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    fun findById(id: String?): T? = firstOrNull { it.getId() == id }

    operator fun get(id: String): T? = findById(id)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceIdItemList<*>> = object : Parcelable.Creator<DataSourceIdItemList<*>> {
            override fun createFromParcel(source: Parcel) = DataSourceIdItemList<IdItem>(source)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceIdItemList<*>>(size)
        }
    }
}
