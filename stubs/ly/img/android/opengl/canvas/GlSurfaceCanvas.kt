// Stand-in for the GL surface the preview's programs draw into: while the preview surface stand-in
// (GLSurfaceView) draws a frame, the Canvas of that frame and the mapping of the rendered region into the view.
package ly.img.android.opengl.canvas

import android.graphics.Canvas
import android.graphics.Matrix

object GlSurfaceCanvas {
    @Volatile
    var canvas: Canvas? = null

    /** Pixels of the rendered region (image pixels) to view pixels. */
    val regionToView = Matrix()
}
