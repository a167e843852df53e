package config

import android.os.Parcelable

/**
 * An asset of the editor (crop ratio, audio track ...), known by its [id] and listed under its [assetType].
 */
abstract class Asset(val id: String) : Parcelable, ConfigItem {
    /** The class this asset is listed under in the asset config. */
    abstract val assetType: Class<out Asset>

    override fun describeContents(): Int = 0
}
