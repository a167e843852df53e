// JVM replacement of android-gif-drawable's input sources (its native decoder can't load here): where the GIF's bytes come from.
package pl.droidsonroids.gif

import java.io.InputStream

abstract class InputSource {
    internal abstract fun open(): InputStream

    class InputStreamSource(private val stream: InputStream) : InputSource() {
        override fun open(): InputStream = stream
    }
}
