/*
 * A text-design line that is always the full area wide and a fixed height tall, and draws one
 * image source into that box, tinted if requested.
 */
package imagelines

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.lannovo.backend.decoder.ImageSource
import obvilix.R
import styles.Style
import textlayout.lines.Line

/** An image row [lineWidth] x [lineHeight]; [tinted] draws it in the layer colour. */
open class ImageLine(lineWidth: Float, private val lineHeight: Float, val source: ImageSource, private val tinted: Boolean) : Line(lineWidth) {

    override fun measure() {
        // The size is set only from areaWidth and lineHeight; the image's own proportions are not
        // read.
        width = areaWidth
        height = lineHeight
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) =
        drawImage(canvas, source, RectF(0f, 0f, width, height), paint, tinted)

    /**
     * Three image sources for the bundled design images, created once and shared by every line.
     */
    companion object {
        @JvmField
        val FIRST_IMAGE: ImageSource = ImageSource.create(R.drawable.imgly_text_design_celebrate_image_01)
        @JvmField
        val SECOND_IMAGE: ImageSource = ImageSource.create(R.drawable.imgly_text_design_celebrate_image_02)
        @JvmField
        val THIRD_IMAGE: ImageSource = ImageSource.create(R.drawable.imgly_text_design_celebrate_image_03)
    }
}
