package ly.img.android.lannovo.giphy.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Configures the Giphy sticker picker: the API key (none by default: the picker loads nothing without one), the content
 * rating and language of the requests, the grid's cell aspect ratio and column count, and the last search query.
 */
open class GiphySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var apiKey: String by LockableProperty(
        "", String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var rating: String? by LockableProperty(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var language: String? by LockableProperty(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var aspectRatio: Float by LockableProperty(
        1.0f, Float::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var columnCount: Int by LockableProperty(
        5, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    var query: String by LockableProperty(
        "", String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiphySettings> = object : Parcelable.Creator<GiphySettings> {
            override fun createFromParcel(source: Parcel) = GiphySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<GiphySettings>(size)
        }
    }
}
