package app.util

import config.Asset
import ly.img.android.lannovo.backend.model.state.AssetConfig
import kotlin.reflect.KClass

/** Finds an asset of a type by its id in the asset config; throws when there is none. */
object AssetUtils {
    fun <T : Asset> find(assetConfig: AssetConfig, type: KClass<T>, id: String): T = assetConfig.requireAsset(type.java, id)
}
