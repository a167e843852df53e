package product

import android.content.Context
import feature.Feature
import ly.img.android.lannovo.backend.model.state.manager.StateHandler

/**
 * The product a settings list is made for.
 */
enum class Product {
    /** The photo editor: no video features. */
    LANNOVO,

    /** The video editor: every feature. */
    VESDK;

    fun hasFeature(feature: Feature): Boolean = this == VESDK || feature !in VIDEO_FEATURES

    companion object {
        private val VIDEO_FEATURES = setOf(Feature.TRIM, Feature.COMPOSITION, Feature.AUDIO, Feature.VIDEO_LIBRARY)

        /** The product of the editor [context] belongs to; the photo editor outside one. */
        @JvmStatic
        fun from(context: Context): Product = try {
            StateHandler.fromContext(context).product
        } catch (e: Exception) {
            LANNOVO
        }
    }
}
