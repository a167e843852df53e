package dimension

/** A size in pixels: one class, [media.ImageSize]. */
typealias ImageSize = media.ImageSize
