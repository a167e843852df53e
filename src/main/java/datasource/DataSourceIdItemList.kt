package datasource

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.utils.DataSourceArrayList
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem

/** A [DataSourceArrayList] of items with a string id (an [IdItem] or an identified panel item). */
open class DataSourceIdItemList<T> : DataSourceArrayList<T> {
    interface IdItem {
        fun getId(): String
    }

    /** An item holding further items (a folder). */
    interface Folder {
        fun getItems(): List<*>
    }

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    fun findById(id: String?): T? = firstOrNull { idOf(it) == id }

    /** The item of [id], looked for in folders too when [recursive]. */
    @Suppress("UNCHECKED_CAST")
    fun findById(id: String?, recursive: Boolean): T? =
        findById(id) ?: if (recursive) filterIsInstance<Folder>().firstNotNullOfOrNull { f -> f.getItems().firstOrNull { idOf(it) == id } } as T? else null

    private fun idOf(item: Any?): String? = when (item) {
        is IdItem -> item.getId()
        is IdentifiedOptionItem -> item.getIdentifier()
        else -> null
    }

    operator fun get(id: String): T? = findById(id)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSourceIdItemList<*>> = object : Parcelable.Creator<DataSourceIdItemList<*>> {
            override fun createFromParcel(source: Parcel) = DataSourceIdItemList<IdItem>(source)
            override fun newArray(size: Int) = arrayOfNulls<DataSourceIdItemList<*>>(size)
        }
    }
}
