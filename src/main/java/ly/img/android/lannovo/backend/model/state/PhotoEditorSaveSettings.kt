/*
 * Adds a JPEG quality and the EXIF values for the export to the output target and format that
 * SaveSettings holds. The quality defaults to 80, and its NONE strategy keeps it out of undo
 * dumps.
 */
package ly.img.android.lannovo.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import exif.ExifInfo
import ly.img.android.lannovo.backend.model.constant.RevertStrategy

/**
 * Save settings of the photo editor.
 */
open class PhotoEditorSaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : SaveSettings(parcel) {

    /** JPEG quality, 0..100. */
    var jpegQuality: Int by LockableProperty(
        80, Int::class.javaObjectType, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    /** EXIF values written into the export. */
    val exifInfo = ExifInfo()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            // readParcelable finds this CREATOR by the written class name, so a parcelled
            // SettingsList comes back with this subclass, not a plain SaveSettings.
            override fun createFromParcel(source: Parcel) = PhotoEditorSaveSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<PhotoEditorSaveSettings>(size)
        }
    }
}
