package color

/** The colour value ([config.ColorOption]) under the name UiConfigSticker uses. */
typealias ColorValue = config.ColorOption
