package feature

/**
 * Editor features a product may offer.
 */
enum class Feature {
    ADJUSTMENTS, AUDIO, BRUSH, COMPOSITION, FILTER, FOCUS, FRAME, OVERLAY, STICKER, TEXT, TEXT_DESIGN, TRANSFORM, TRIM, VIDEO_LIBRARY
}
