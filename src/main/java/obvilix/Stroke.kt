package obvilix

/**
 * One pass of a brush-like design: the text drawn again at [alpha] (0..255), moved by [dx], [dy]
 * times its size.
 */
class Stroke(val alpha: Int, val dx: Float, val dy: Float) {
    companion object {
        fun first() = Stroke(150, -0.03f, -0.02f)
        fun second() = Stroke(120, 0.03f, 0.01f)
        fun third() = Stroke(255, 0f, 0f)
    }
}
