package textlayout.lines

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import ly.img.android.lannovo.backend.decoder.ImageSource
import obvilix.R
import styles.Style

/** A decoration row [areaWidth] x [rowHeight] at the top or bottom of a design, in the layer colour. */
class EdgeDecorationLine(areaWidth: Float, private val rowHeight: Float, val source: ImageSource) : Line(areaWidth) {

    override fun measure() {
        width = areaWidth
        height = rowHeight
    }

    override fun drawContent(canvas: Canvas, paint: Paint, style: Style?) =
        drawImage(canvas, source, RectF(0f, 0f, width, height), paint, true)

    companion object {
        @JvmField
        val SOURCE_1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_row_01)
        @JvmField
        val SOURCE_2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_row_02)
        @JvmField
        val SOURCE_3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_row_03)
        @JvmField
        val SOURCE_4: ImageSource = ImageSource.create(R.drawable.imgly_text_design_sunshine_asset_row_04)
    }
}
