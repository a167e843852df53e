/*
 * Holds editor load settings that can be built empty or rebuilt from a Parcel through CREATOR.
 * Loading is never deferred. Cloning and the parcel description are plain pass-throughs.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import sdk.ImageResources

class EditorLoadSettings : ImglySettings {
    /**
     * The getter returns a constant, so every instance reports a load that is never deferred.
     */
    override val isLoadDeferred: Boolean
        get() = false

    constructor() : super()
    /**
     * CREATOR uses this constructor to restore an instance, handing the Parcel straight to the
     * ImglySettings constructor.
     */
    protected constructor(parcel: Parcel) : super(parcel)

    private val loadSettingsModel: LoadSettings by lazy { getStateModel(LoadSettings::class.java) }
    private val loadStateModel: LoadState by lazy { getStateModel(LoadState::class.java) }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Maximum image size, shared by all editor instances.
         * @default: 64
         */
        @JvmField
        var maxImageSize = 64

        /**
         * Android looks up this field by name when unparcelling. createFromParcel always returns a
         * new instance, and newArray returns an array of nulls of the requested size.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings?> = object : Parcelable.Creator<EditorLoadSettings?> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings? {
                return EditorLoadSettings(source)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }

        private val defaultSource: ImageSource? = ImageSource.create(ImageResources.defaultImage)
    }
}
