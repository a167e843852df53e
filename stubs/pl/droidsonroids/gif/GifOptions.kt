// JVM replacement of android-gif-drawable's decoding options (its native decoder can't load here).
package pl.droidsonroids.gif

class GifOptions {
    internal var isOpaque = false
    internal var sampleSize = 1

    /** Opaque frames drop their alpha. */
    fun setInIsOpaque(inIsOpaque: Boolean) {
        isOpaque = inIsOpaque
    }

    /** Frames are decoded at 1/[inSampleSize] of their size. */
    fun setInSampleSize(inSampleSize: Int) {
        sampleSize = maxOf(1, inSampleSize)
    }
}
