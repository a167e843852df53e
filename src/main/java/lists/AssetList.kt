package lists

import android.os.Parcel
import android.os.Parcelable
import config.Asset
import lookup.ConfigLookup

/**
 * The assets of one [assetType], at most one per id, in the order they were added.
 */
class AssetList<T : Asset>(val assetType: Class<out T>) : ArrayList<T>(), Parcelable, ConfigLookup<T> {

    /** Adds [element] unless an asset with its id is listed already. */
    override fun add(element: T): Boolean = getById(element.id) == null && super.add(element)

    /** Puts [element] in place of the asset with its id, or appends it. */
    fun replace(element: T) {
        val index = indexOfFirst { it.id == element.id }
        if (index >= 0) set(index, element) else super.add(element)
    }

    fun getById(id: String?): T? = firstOrNull { it.id == id }

    override fun get(id: String?): T? = getById(id)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(assetType)
        dest.writeList(this)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetList<*>> = object : Parcelable.Creator<AssetList<*>> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): AssetList<*> {
                val list = AssetList(source.readSerializable() as Class<out Asset>)
                source.readList(list as MutableList<Any?>, list.assetType.classLoader)
                return list
            }

            override fun newArray(size: Int) = arrayOfNulls<AssetList<*>>(size)
        }
    }
}
