package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import config.Asset
import config.CropAsset
import lists.AssetList
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 *  A list of available asset types.
 */
open class AssetConfig(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The default map holds one crop list: the free crop first, then seven fixed ratios, with
     * every ratio except 1:1 listed in both orientations. The list keeps the order of these add
     * calls.
     */
    private var assetMaps: HashMap<Class<out Asset>, AssetList<in Asset>> by ImglySettings.LockableProperty(
            HashMap<Class<out Asset>, AssetList<in Asset>>().also { map ->
                val cropAssetList = AssetList(CropAsset::class.java).apply {
                    add(CropAsset.FREE_CROP)
                    add(CropAsset("imgly_crop_1_1", 1, 1, false))
                    add(CropAsset("imgly_crop_16_9", 16, 9, false))
                    add(CropAsset("imgly_crop_9_16", 9, 16, false))
                    add(CropAsset("imgly_crop_4_3", 4, 3, false))
                    add(CropAsset("imgly_crop_3_4", 3, 4, false))
                    add(CropAsset("imgly_crop_3_2", 3, 2, false))
                    add(CropAsset("imgly_crop_2_3", 2, 3, false))
                }
                // This cast is unchecked. Lists are keyed by the asset class they were built for,
                // and the casts back to a typed list depend on that.
                map[CropAsset::class.java] = cropAssetList as AssetList<in Asset>
            },
            HashMap::class.java,
            RevertStrategy.NONE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    override val hasState: Boolean
        get() = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns the asset list for the given type, creating and storing an empty one if none exists.
     *
     * @param type The asset type.
     * @return The list of assets of this type.
     */
    private fun getOrCreateAssetList(type: Class<out Asset>): AssetList<in Asset> {
        // A missing list is created empty and put into the map that assetMaps returns. Later calls
        // for the same type then get that same list.
        val assetsCopy = assetMaps
        var assetList: AssetList<in Asset>? = assetsCopy[type]
        if (assetList == null) {
            assetList = AssetList(type) as AssetList<in Asset>
            assetsCopy[type] = assetList
        }
        return assetList
    }

    /**
     * Adds a list of provided Assets to the internal storage
     * @param replace If set to true all passed assets wille replaced with the one with the same ID,
     *                If functions sets to false and there is already a ID in the list it will be ignored
     * @param configs A List of assets of exact one AssetType
     */
    fun putAssets(replace: Boolean, vararg configs: Asset) {
        var assetList: AssetList<in Asset>? = null
        for (asset in configs) {
            val type = asset.assetType
            // The list is looked up again only when the asset type differs from the previous
            // asset's type. A run of same-typed assets needs one lookup, and mixed types still go
            // into their own lists. An empty call changes nothing.
            if (assetList == null || type != assetList.assetType) {
                assetList = getOrCreateAssetList(type)
            }
            when (replace) {
                true -> assetList?.replace(asset)
                else -> assetList?.add(asset)
            }

        }
    }


    /**
     * Adds a list of provided Assets to the internal storage
     * @param configs A List of assets of exact one AssetType
     */
    fun addAssets(vararg configs: Asset) {
        // This never replaces. See putAssets for what happens to an asset whose ID is already
        // present.
        putAssets(false, *configs)
    }

    /**
     * Returns all asset sources for the given category that are available to the user.
     *
     * @param type The asset type
     * @param <T>       The asset type.
     * @return A list of available assets.
     */
    fun <T : Asset> getAssetList(type: Class<T>): AssetList<T> {
        // This repeats the create-if-missing step of getOrCreateAssetList, so asking for an
        // unknown type registers an empty list for it.
        val assetsCopy = assetMaps
        var assetList: AssetList<in Asset>? = assetsCopy[type]
        if (assetList == null) {
            assetList = AssetList(type) as AssetList<in Asset>
            assetsCopy[type] = assetList
        }
        return assetList as AssetList<T>
    }

    /**
     * Returns an asset source with given identifier.
     *
     * @param assetId The asset source identifier.
     * @param <T>     The asset type.
     * @return The asset source or null, if no asset source was found.
     */
    fun <T : Asset> getAsset(type: Class<T>, assetId: String?): T? {
        // Unlike getAssetList, an unknown type does not create a list here. The result is null.
        val assetList = assetMaps[type] ?: return null
        return assetList.getById(assetId) as T?
    }

    /**
     * Returns an asset source with given identifier.
     *
     * @param id The asset source identifier.
     * @param <T>     The asset type.
     * @return The asset source.
     * @throws RuntimeException if no asset source was found.
     */
    fun <T : Asset> requireAsset(type: Class<T>, id: String): T {
        return getAsset(type, id)
                ?: throw RuntimeException(
                        "No asset found with ID \"$id\" and type \"$type\""
                )
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetConfig> = object : Parcelable.Creator<AssetConfig> {
            override fun createFromParcel(source: Parcel) = AssetConfig(source)

            override fun newArray(size: Int): Array<AssetConfig?> = arrayOfNulls(size)
        }
    }
}
