/*
 * Parcelable settings that hold the screen orientation choice as a Mode whose value is an
 * ActivityInfo orientation constant. mode starts at MANIFEST, which maps to
 * SCREEN_ORIENTATION_UNSPECIFIED, and can only be assigned inside the class. manifestValue is an
 * internal nullable Int that starts as null. CREATOR rebuilds an instance by passing the Parcel to
 * the constructor.
 */
package ly.img.android.lannovo.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

open class UIConfigScreenOrientation @JvmOverloads constructor(source: Parcel? = null) : ImglySettings(source) {

    /**
     * The array given here holds the name UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE, while
     * manifestValue passes an empty one.
     */
    var mode: Mode by LockableProperty(Mode.MANIFEST, Mode::class.java, RevertStrategy.NONE, true,
            arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"), null, null, null, null, null); private set;

    internal var manifestValue: Int? by LockableProperty<Int?>(null, Int::class.javaObjectType, RevertStrategy.NONE, true,
            arrayOf(), null, null, null, null, null)

    enum class Mode(val value: Int) {
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UIConfigScreenOrientation> {
            override fun createFromParcel(parcel: Parcel): UIConfigScreenOrientation {
                return UIConfigScreenOrientation(parcel)
            }

            override fun newArray(size: Int): Array<UIConfigScreenOrientation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
