package filter

import android.os.Parcel
import android.os.Parcelable
import config.Asset

/** A filter look, known by its id; [NONE] leaves the image as it is. The look itself is drawn by the renderer. */
open class FilterBase(id: String) : Asset(id) {
    override val assetType: Class<out Asset>
        get() = FilterBase::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }

    override fun equals(other: Any?) = other is FilterBase && other.javaClass == javaClass && other.id == id

    override fun hashCode() = id.hashCode()

    companion object {
        @JvmField
        val NONE = FilterBase("imgly_filter_none")

        @JvmField
        val CREATOR: Parcelable.Creator<FilterBase> = object : Parcelable.Creator<FilterBase> {
            override fun createFromParcel(source: Parcel) = source.readString()!!.let { if (it == NONE.id) NONE else FilterBase(it) }
            override fun newArray(size: Int) = arrayOfNulls<FilterBase>(size)
        }
    }
}
