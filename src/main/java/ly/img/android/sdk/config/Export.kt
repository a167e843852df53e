/*
 * Copies export options from the parsed configuration into the editor's save settings. applyOn
 * handles the photo product and the video product in separate try blocks. Each block first sets
 * the export mode from force, then the output target through setExportPath, then format-specific
 * options. Unsupported formats fall back to a supported encoding and log a warning. A
 * NoClassDefFoundError inside either block skips that block, so only the settings classes present
 * at runtime are touched.
 */
package ly.img.android.sdk.config

import android.net.Uri
import android.util.Log
import product.Product
import export.ExportMode
import output.ImageFormat as ImageEncoding
import export.ExportFormat as VideoEncoding
import ly.img.android.lannovo.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.SaveSettings
import ly.img.android.lannovo.backend.model.state.VideoEditorSaveSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import kotlin.math.roundToInt

class Export {
    var filename: String? = null
    var image: Image? = null
    var serialization: Serialization? = null
    var force: Boolean = false
    var video: Video? = null

    /**
     * Only the block whose product matches settingsList.product changes anything, and fields left
     * null keep the model's current values.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            if (Product.LANNOVO == settingsList.product) {
                val saveSettingsModel = settingsList.getSettingsModel(PhotoEditorSaveSettings::class.java)

                if (force) {
                    saveSettingsModel.exportMode = ExportMode.EXPORT_ALWAYS
                } else {
                    saveSettingsModel.exportMode = ExportMode.EXPORT_IF_NECESSARY
                }

                // A null filename leaves the current output target unchanged, because
                // setExportPath is not called.
                filename?.let { setExportPath(it, saveSettingsModel) }

                image?.let { image ->
                    image.quality?.let {
                        // quality is read as a fraction and scaled to a percentage, so 0.85
                        // becomes 85 and 0.333 rounds to 33.
                        saveSettingsModel.jpegQuality = (it.toFloat() * 100f).roundToInt()
                    }
                    image.format?.let { format ->
                        saveSettingsModel.setOutputFormat(
                            when (format) {
                                ImageFormat.IMAGE_PNG -> ImageEncoding.IMAGE_PNG
                                ImageFormat.IMAGE_JPEG -> ImageEncoding.IMAGE_JPEG
                                // TIFF and HEIF are not offered as encodings here, so they map to
                                // PNG and JPEG with a warning.
                                ImageFormat.IMAGE_TIFF -> run {
                                    Log.w("ConfigLoader", "image.format TIFF not supported on Android fallback to PNG.")
                                    ImageEncoding.IMAGE_PNG
                                }
                                ImageFormat.IMAGE_HEIF -> run {
                                    Log.w("ConfigLoader", "image.format HEIF not supported on Android fallback to JPEG.")
                                    ImageEncoding.IMAGE_JPEG
                                }
                            }
                        )
                    }
                }
            }
        } catch (ex: NoClassDefFoundError) {
        }

        try {
            if (Product.VESDK == settingsList.product) {
                val saveSettingsModel = settingsList.getSettingsModel(VideoEditorSaveSettings::class.java)
                if (force) {
                    saveSettingsModel.exportMode = ExportMode.EXPORT_ALWAYS
                } else {
                    saveSettingsModel.exportMode = ExportMode.EXPORT_IF_NECESSARY
                }

                filename?.let { setExportPath(it, saveSettingsModel) }

                video?.let { video ->
                    video.bitRate?.let {
                        // bitRate is converted to Int before it is stored.
                        saveSettingsModel.bitRate = it.toInt()
                    }
                    video.codec?.let { codec ->
                        saveSettingsModel.setExportFormat(
                            when (codec) {
                                VideoCodec.H264 -> VideoEncoding.MP4
                                VideoCodec.VP8 -> VideoEncoding.VP8
                                // HEVC falls back to the MP4 (H264) format with a warning.
                                VideoCodec.HEVC -> run {
                                    Log.w("ConfigLoader", "video.codec HEVC not supported on Android fallback to H264.")
                                    VideoEncoding.MP4
                                }
                            }
                        )
                    }
                    // The container format changes no setting, and QuickTime only logs that MP4 is
                    // used instead.
                    video.format?.let { format ->
                        when (format) {
                            VideoFormat.VIDEO_QUICKTIME -> run {
                                Log.w("ConfigLoader", "video.format quicktime container not supported on Android fallback to MP4.")
                            }
                            else -> {
                                // No action necessary
                            }
                        }
                    }
                }
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }

    companion object {

        /**
         * Chooses between a URI target and a directory plus file name. A null filename resets the
         * output to the default target.
         */
        fun setExportPath(filename: String?, config: SaveSettings) {
            if (filename != null) {
                when {
                    filename.startsWith("content://") -> {
                        config.setOutputToUri(Uri.parse(filename))
                    }
                    filename.startsWith("file://") -> {
                        config.setOutputToUri(Uri.parse(filename))
                    }
                    else -> {
                        val content = filename.substringAfter("://")
                        config.setOutputPath(content.substringBeforeLast("/", ""), content.substringAfterLast("/"))
                    }
                }
            } else {
                config.setOutputToDefault()
            }
        }
    }
}
