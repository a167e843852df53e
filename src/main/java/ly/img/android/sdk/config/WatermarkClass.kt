package ly.img.android.sdk.config

import java.io.IOException
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.WatermarkSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList

/**
 * The watermark drawn over the export; fields left null keep the model's values.
 */
class WatermarkClass {
    var watermarkURI: URI? = null

    /** The watermark's size relative to the image, 0..1. */
    var size: Number? = null

    /** The distance to the image's edges relative to its size, 0..0.5. */
    var inset: Number? = null
    var alignment: Alignment? = null

    fun applyOn(settingsList: SettingsList) {
        val settings = settingsList.getSettingsModel(WatermarkSettings::class.java)
        watermarkURI?.let { settings.image = ImageSource.create(it.uri) }
        size?.let { settings.setSizeValue(it.toFloat()) }
        inset?.let { settings.setInsetValue(it.toFloat()) }
        alignment?.let { settings.alignment = WatermarkSettings.Alignment.valueOf(it.name) }
    }

    enum class Alignment(private val serialName: String) {
        CENTER("center"),
        TOP_LEFT("topleft"),
        TOP_RIGHT("topright"),
        BOTTOM_LEFT("bottomleft"),
        BOTTOM_RIGHT("bottomright");

        fun toValue(): String {
            return serialName
        }

        companion object {
            @JvmStatic
            @Throws(IOException::class)
            fun forValue(value: String): Alignment =
                values().firstOrNull { it.serialName == value } ?: throw IOException("Cannot deserialize Alignment")
        }
    }
}
