package blending

/** How a layer (overlay, frame) is blended onto the image below it. */
enum class BlendMode {
    NORMAL, MULTIPLY, OVERLAY, SCREEN, LIGHTEN, DARKEN, SOFT_LIGHT, HARD_LIGHT, COLOR_BURN
}
