package color

/** The colour value under the name the sticker config uses. */
typealias ColorValue = config.ColorOption
