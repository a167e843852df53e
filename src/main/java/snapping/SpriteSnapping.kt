package snapping

/**
 * The snapping settings of a sprite layer, held by the layer's companion (the configuration API writes them there) and
 * read by its [SpriteRenderer] while the sprite is moved and turned.
 */
open class SpriteSnapping {
    /** The range of every snap, dp: for a turn, the distance the sprite's corners travel. */
    @JvmField
    var SNAP_RANGE_IN_DP = 10f

    /** A line the sprite's top edge snaps to, as a share of the image height below its top; NaN: none. */
    @JvmField
    var snapToTop = Float.NaN

    /** A line the sprite's left edge snaps to, as a share of the image width right of its left; NaN: none. */
    @JvmField
    var snapToLeft = Float.NaN

    /** A line the sprite's right edge snaps to, as a share of the image width left of its right; NaN: none. */
    @JvmField
    var snapToRight = Float.NaN

    /** A line the sprite's bottom edge snaps to, as a share of the image height above its bottom; NaN: none. */
    @JvmField
    var snapToBottom = Float.NaN

    /** The sprite's centre snaps to the image's centre across (x). */
    @JvmField
    var snapToHorizontalCenter = true

    /** The sprite's centre snaps to the image's centre up and down (y). */
    @JvmField
    var snapToVerticalCenter = true
}
