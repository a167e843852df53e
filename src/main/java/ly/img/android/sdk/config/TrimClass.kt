package ly.img.android.sdk.config

import ly.img.android.lannovo.backend.model.state.TrimSettings
import ly.img.android.lannovo.backend.model.state.manager.SettingsList

/**
 * Configures the trim of a video. A null property leaves the matching setting unchanged.
 */
class TrimClass {
    /** The shortest length of the trimmed video, in seconds. */
    var minimumDuration: Double? = null

    /** The longest length of the trimmed video, in seconds; a negative one allows any length. */
    var maximumDuration: Double? = null

    /** When the trim tool is opened before the user can edit. */
    var forceMode: ForceTrimMode? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val trim = settingsList.getSettingsModel(TrimSettings::class.java)
            minimumDuration?.let { trim.minimalVideoLength = (it * 1e9).toLong() }
            maximumDuration?.let { trim.maximumVideoLength = (it * 1e9).toLong() }
            forceMode?.let {
                trim.forceTrimMode = when (it) {
                    ForceTrimMode.ALWAYS -> TrimSettings.ForceTrim.ALWAYS
                    ForceTrimMode.SILENT -> TrimSettings.ForceTrim.SILENT
                    ForceTrimMode.IF_NEEDED -> TrimSettings.ForceTrim.IF_NEEDED
                }
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }
}
