package ly.img.android.sdk.config

import android.util.Log
import config.AudioAsset
import ly.img.android.lannovo.backend.decoder.AudioSource
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.state.manager.SettingsList
import ly.img.android.lannovo.ui.model.state.UiConfigAudio
import ly.img.android.lannovo.ui.panels.item.AudioTrackGroupItem
import ly.img.android.lannovo.ui.panels.item.AudioTrackItem
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import resources.ColorResources
import resources.IconResources

/**
 * Configures the audio overlay tool: its track categories and its canvas actions. A null property
 * leaves the matching setting unchanged.
 */
class AudioClass {
    /**
     * The categories of the audio gallery, replacing the listed ones in the given order. A category
     * without items names one already listed by its identifier.
     */
    var categories: Array<AudioClipCategory>? = null

    /** Specifies the actions shown with the audio overlay: DELETE and PLAY_PAUSE. */
    var canvasActions: Array<CanvasAction>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val config = settingsList.getSettingsModel(UiConfigAudio::class.java)
            categories?.let { categories ->
                val lists = config.audioTrackLists
                val existing = lists.toList()
                lists.clear()
                for (category in categories) {
                    val id = category.identifier ?: throw RuntimeException("Audio category must have an id")
                    val items = category.items
                    if (items == null) {
                        existing.firstOrNull { it.getIdentifier() == id }?.let { lists.add(it) }
                            ?: Log.i("ConfigLoader", "Does not found audio category with id $id")
                        continue
                    }
                    // A clip with an audio file registers its asset; one without names an asset already known.
                    val tracks = items.map {
                        val clipId = it.identifier ?: throw RuntimeException("The identifier of an audio clip is NOT optional")
                        it.audioURI?.uri?.let { uri -> settingsList.assetConfig.putAssets(true, AudioAsset(clipId, AudioSource(uri), it.title, it.artist)) }
                        AudioTrackItem(clipId, it.thumbnailURI?.uri?.let { uri -> ImageSource.create(uri) })
                    }
                    val thumbnail = category.thumbnailURI?.uri
                    lists.add(if (thumbnail == null) AudioTrackGroupItem(id, category.name ?: "", tracks)
                        else AudioTrackGroupItem(id, category.name ?: "", ImageSource.create(thumbnail), tracks))
                }
            }

            canvasActions?.let { actions ->
                SpacerItem.addSpacedGroups(list = config.quickOptionList, groups = listOf(
                    listOfNotNull(IconItem(1, ColorResources.audioOptionTitle, ImageSource.create(IconResources.deleteIcon))
                        .takeIf { CanvasAction.DELETE in actions }),
                    listOfNotNull(IconToolItem(0, ColorResources.audioOptionTitle, ImageSource.create(IconResources.playPauseOption))
                        .takeIf { CanvasAction.PLAY_PAUSE in actions }),
                    listOf()
                ))
            }
        } catch (ex: NoClassDefFoundError) {
        }
    }

    /** A category of the audio gallery. */
    class AudioClipCategory {
        var identifier: String? = null
        var name: String? = null
        var thumbnailURI: URI? = null
        var items: Array<AudioClip>? = null
    }

    /** A track of an audio category. */
    class AudioClip {
        var identifier: String? = null
        var title: String? = null
        var artist: String? = null
        var audioURI: URI? = null
        var thumbnailURI: URI? = null
    }
}
