/*
 * Keeps a single Int theme setting in a parcelable ImglySettings object. The object can be built
 * empty or from a Parcel, and the companion CREATOR uses the protected Parcel constructor.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

open class UiConfigTheme : ImglySettings {
    /**
     * Defaults to 0. Unlike the list settings, this property uses RevertStrategy.NONE and false
     * for its fourth argument.
     */
    var theme: Int by ImglySettings.LockableProperty(
        0,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        false,
        arrayOf<String>(),
        null, null, null, null, null
    )

    constructor()

    protected constructor(parcel: Parcel) : super(parcel)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

//region Companion
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
            override fun createFromParcel(source: Parcel): UiConfigTheme {
                return UiConfigTheme(source)
            }

            override fun newArray(size: Int): Array<UiConfigTheme?> {
                return arrayOfNulls(size)
            }
        }
    }
//endregion

}
