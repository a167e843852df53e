package assets

import config.ColorOption

/** A colour given by the configuration, as an ARGB int. */
class ColorSource(color: Int) : ColorOption(color)
