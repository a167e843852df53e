// Stand-in for the OpenGL renderer's video texture (a SurfaceTexture fed by the device's video decoder): the frame at a
// time is taken from the device's MediaMetadataRetriever (Robolectric's shadow: the frames the host registered) and kept
// as a Bitmap.
package app.gif

import android.media.MediaMetadataRetriever
import android.opengl.GLES20
import appcontext.ContextHolder
import ly.img.android.lannovo.backend.decoder.VideoSource

open class VideoTexture : GlTexture(GLES20.GL_TEXTURE_2D) {
    private var retriever: MediaMetadataRetriever? = null

    /** The video decoded into this texture. */
    var decoderSource: VideoSource? = null
        set(value) {
            if (value == field) return
            field = value
            retriever?.release()
            // A source the decoder can't open gives no frames.
            retriever = value?.let { source ->
                MediaMetadataRetriever().takeIf {
                    try { it.setDataSource(ContextHolder.getContext(), source.sourceAsUri); true } catch (e: RuntimeException) { it.release(); false }
                }
            }
            presentationTimeInNano = -1
        }

    /** Time of the frame the texture holds, -1 before the first. */
    var presentationTimeInNano = -1L
        private set

    /** Decodes the frame at [timeInNanoseconds] into the texture. */
    fun seekToNextFrame(timeInNanoseconds: Long) {
        bitmap = retriever?.getFrameAtTime(timeInNanoseconds / 1000, MediaMetadataRetriever.OPTION_CLOSEST)
        presentationTimeInNano = timeInNanoseconds
    }

    override fun releaseGlContext() {
        super.releaseGlContext()
        retriever?.release()
        retriever = null
    }
}
