package brush

/**
 * The brush a stroke is drawn with: [size] relative to the image's longer side, [hardness] 0..1, [color] ARGB.
 */
data class BrushInfo(val size: Float, val hardness: Float, val color: Int)
