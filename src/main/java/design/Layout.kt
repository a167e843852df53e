package design

import android.os.Parcel
import config.Asset

/**
 * A text design asset: its id comes first in the parcel, then the fields of the design. It is
 * listed in the asset config under the class [getLayoutClass] names.
 */
abstract class Layout(parcel: Parcel) : Asset(parcel.readString()!!) {

    abstract fun getLayoutClass(): Class<out Layout>

    override val assetType: Class<out Asset>
        get() = getLayoutClass()

    fun getIdentifier(): String = id

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
    }
}
