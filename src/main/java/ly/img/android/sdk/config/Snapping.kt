package ly.img.android.sdk.config

/**
 * Snapping of the text, text design and sticker layers while they are turned and moved; `Configuration.applyOn` writes
 * it onto the layers. Null leaves a setting as it is.
 */
class Snapping {
  var rotation: Rotation? = null
  var position: Position? = null

  class Rotation {
    var enabled: Boolean? = null
    /** The angles (degrees, sorted) a turn snaps to. */
    var snapToAngles: Array<Float>? = null
    /** The snap range in dp. */
    var threshold: Number? = null
  }

  class Position {
    var enabled: Boolean? = null
    /** Lines inset from the image's edges, as a share of its height (top, bottom) or width (left, right). */
    var snapToTop: Float? = null
    var snapToLeft: Float? = null
    var snapToRight: Float? = null
    var snapToBottom: Float? = null
    var snapToHorizontalCenter: Boolean? = null
    var snapToVerticalCenter: Boolean? = null
    /** The snap range in dp. */
    var threshold: Number? = null
  }
}
