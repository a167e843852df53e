package textlayout.lines

import imagelines.ImageLine
import ly.img.android.lannovo.backend.decoder.ImageSource
import obvilix.R

/** A decoration row [areaWidth] x [rowHeight] at the top or bottom of a design: an image row in the layer colour. */
class EdgeDecorationLine(areaWidth: Float, rowHeight: Float, source: ImageSource) : ImageLine(areaWidth, rowHeight, source, true) {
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
