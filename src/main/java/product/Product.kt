package product

import feature.Feature

/**
 * The product a settings list is made for.
 */
enum class Product {
    /** The photo editor: no video features. */
    LANNOVO,

    /** The video editor: every feature. */
    VESDK;

    fun hasFeature(feature: Feature): Boolean = this == VESDK || feature !in VIDEO_FEATURES

    private companion object {
        val VIDEO_FEATURES = setOf(Feature.TRIM, Feature.COMPOSITION, Feature.AUDIO, Feature.VIDEO_LIBRARY)
    }
}
