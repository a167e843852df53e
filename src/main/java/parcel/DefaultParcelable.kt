package parcel

import android.os.Parcelable

/**
 * A [Parcelable] without file descriptors.
 */
interface DefaultParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
