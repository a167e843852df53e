package font

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable
import config.Asset

/**
 * A font of the text designs, found in the asset config by its id ([name]). Its typeface is the
 * system family [family] in [style].
 */
class Font(id: String, val family: String, val style: Int = Typeface.NORMAL) : Asset(id) {

    val name: String
        get() = id

    val typeface: Typeface by lazy { Typeface.create(family, style) }

    override val assetType: Class<out Asset>
        get() = Font::class.java

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(family)
        dest.writeInt(style)
    }

    companion object {
        @JvmField
        val SYSTEM_FONT = Font("imgly_font_system", "sans-serif")

        @JvmField
        val CREATOR = object : Parcelable.Creator<Font> {
            override fun createFromParcel(source: Parcel) = Font(source.readString()!!, source.readString()!!, source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<Font>(size)
        }
    }
}
