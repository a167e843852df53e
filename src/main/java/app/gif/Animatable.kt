package app.gif

/** A texture whose content changes over time (an animated GIF). */
interface Animatable {
    var loopCount: Int
    var frameSize: Int
}
