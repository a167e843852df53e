package obvilix

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource

/**
 * A banderole (ribbon) a masked line is set on: its image [source], the font [fontName] of its
 * words and the insets of the words, as fractions of the area width.
 */
class Banderole(val fontName: String, val source: ImageSource, private val insetX: Float, private val insetY: Float) : Parcelable {

    /** The insets of the words in a banderole [areaWidth] wide (left, top, right, bottom). */
    fun bounds(areaWidth: Float) = RectF(insetX * areaWidth, insetY * areaWidth, insetX * areaWidth, insetY * areaWidth)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fontName)
        dest.writeParcelable(source, flags)
        dest.writeFloat(insetX)
        dest.writeFloat(insetY)
    }

    companion object {
        @JvmField
        val FIRST = Banderole("imgly_font_campton_bold", ImageSource.create(R.drawable.imgly_text_design_banderole_01), 0.06f, 0.02f)

        @JvmField
        val SECOND = Banderole("imgly_font_campton_bold", ImageSource.create(R.drawable.imgly_text_design_banderole_02), 0.1f, 0.03f)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Banderole> {
            override fun createFromParcel(source: Parcel) = Banderole(
                source.readString()!!,
                source.readParcelable(ImageSource::class.java.classLoader)!!,
                source.readFloat(),
                source.readFloat(),
            )

            override fun newArray(size: Int) = arrayOfNulls<Banderole>(size)
        }
    }
}
