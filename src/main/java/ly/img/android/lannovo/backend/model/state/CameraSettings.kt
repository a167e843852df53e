/*
 * Holds options for camera capture: whether the editor opens after a capture, a four-component
 * background color, and the output folder, name, URI and type. It also holds an optional
 * GpsLocationProvider class that is instantiated lazily. Every property is an
 * ImglySettings.LockableProperty with RevertStrategy.PRIMITIVE. hasState is always false.
 * Instances are recreated from a Parcel through CREATOR and the parcel constructor.
 */
package ly.img.android.lannovo.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.acs.GpsLocationProvider
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import output.OutputType

open class CameraSettings(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Defaults to true and is open, so subclasses may override the property.
     */
    open var doOpenEditorAfterCapture: Boolean by ImglySettings.LockableProperty(
            true,
            Boolean::class.javaObjectType,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * The background color of the camera view
     */
    var backgroundColor: FloatArray by ImglySettings.LockableProperty(
            floatArrayOf(0f, 0f, 0f, 1f),
            FloatArray::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )
        /**
         * With a private setter, outside code can read the default floatArrayOf(0f, 0f, 0f, 1f)
         * but cannot assign another array.
         */
        private set

    /**
     * The GpsLocationProvider class that will be instantiate to create a [GpsLocationProvider]
     */
    private var gpsLocationProviderClass: Class<out GpsLocationProvider>? by ImglySettings.LockableProperty<Class<out GpsLocationProvider>?>(
            null,
            Class::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * The output folder of the result file
     */
    var outputFolder: String? by ImglySettings.LockableProperty<String?>(
            null,
            String::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * The output file name of the result file
     */
    var outputName: String? by ImglySettings.LockableProperty<String?>(
            null,
            String::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )

    /**
     * Starts as null and, with a private setter, cannot be assigned from outside this class.
     */
    var outputUri: Uri? by ImglySettings.LockableProperty<Uri?>(
            null,
            Uri::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )
        private set

    /**
     * The output type of the result
     */
    var outputType: OutputType? by ImglySettings.LockableProperty<OutputType?>(
            OutputType.TEMP,
            OutputType::class.java,
            RevertStrategy.PRIMITIVE,
            true,
            arrayOf<String>(),
            null,
            null,
            null,
            null,
            null
    )
        /**
         * Defaults to OutputType.TEMP and can be changed only from inside this class.
         */
        private set

    /**
     * The GpsLocationProvider instance, created once from [gpsLocationProviderClass].
     *
     * @return GpsLocationProvider instance or null
     */
    var gpsLocationProvider: GpsLocationProvider? = null
        get() {
            // The getter creates the provider lazily. On the first read with a class set, it
            // builds an instance and caches it in field. If no class is set, it returns null on
            // every read.
            var locationProvider = field
            if (locationProvider == null) {
                val locationProviderClass = gpsLocationProviderClass
                if (locationProviderClass != null) {
                    try {
                        // Class.newInstance needs an accessible no-argument constructor.
                        // Exceptions other than the two caught below propagate to the caller.
                        locationProvider = locationProviderClass.newInstance()
                    } catch (e: InstantiationException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }

                }
                // The result is stored even when it is null. So after a caught failure the field
                // stays null, and the next read tries to create the instance again.
                field = locationProvider
            }
            return field
        }
        private set

    /**
     * Always false, so camera settings never report state of their own.
     */
    override val hasState: Boolean
        get() = false

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Returns 0, the Parcelable value meaning the parcel holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraSettings> = object : Parcelable.Creator<CameraSettings> {
            // Rebuilds the settings through the parcel constructor, which passes the parcel on to
            // ImglySettings.
            override fun createFromParcel(source: Parcel) = CameraSettings(source)

            override fun newArray(size: Int): Array<CameraSettings?> = arrayOfNulls(size)
        }
    }

}
