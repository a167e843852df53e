package ly.img.android.lannovo.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import export.ExportMode
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import output.ImageFormat
import output.OutputType

/**
 * Where and how an export is written. A settings list holds one: the photo or video editor's own kind.
 */
open class SaveSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** When accepting the editor renders an export. */
    var exportMode: ExportMode by LockableProperty(
        ExportMode.EXPORT_IF_NECESSARY, ExportMode::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    private var format: ImageFormat by LockableProperty(
        ImageFormat.AUTO, ImageFormat::class.java, RevertStrategy.NONE, false, arrayOf("SaveSettings.OUTPUT_FORMAT"), null, null, null, null, null
    )
    private var mode: OutputType by LockableProperty(
        OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    private var uri: Uri? by LockableProperty(
        null, Uri::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    private var folder: String? by LockableProperty(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )
    private var name: String? by LockableProperty(
        null, String::class.java, RevertStrategy.NONE, false, arrayOf(), null, null, null, null, null
    )

    fun getOutputFormat(): ImageFormat = format

    fun setOutputFormat(format: ImageFormat) {
        this.format = format
    }

    fun getOutputMode(): OutputType = mode

    fun getOutputUri(): Uri? = uri

    fun getOutputFolder(): String? = folder

    fun getOutputName(): String? = name

    /** Writes the export to [uri]. */
    fun setOutputToUri(uri: Uri) {
        this.uri = uri
        mode = OutputType.USER_URI
    }

    /** Writes the export into the gallery: the pictures folder [folder], file [name] with the format's extension. */
    fun setOutputPath(folder: String, name: String) {
        this.folder = folder
        this.name = name
        mode = OutputType.GALLERY_URI
    }

    /** Writes the export to a new temporary file. */
    fun setOutputToDefault() {
        mode = OutputType.TEMP
    }

    companion object {
        private val fileNameFormatter: (String) -> String = { name -> name.replace(Regex("[\\\\/:*?\"<>|]"), "_") }

        /** Turns an output name into a file name: characters file systems refuse become "_". */
        @JvmStatic
        fun getFileNameFormatter(): (String) -> String = fileNameFormatter

        @JvmField
        val CREATOR: Parcelable.Creator<SaveSettings> = object : Parcelable.Creator<SaveSettings> {
            override fun createFromParcel(source: Parcel) = SaveSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<SaveSettings>(size)
        }
    }
}
