/*
 * Parcelable settings for the audio tool's user interface: a quick option list of delete and
 * play/pause items, and a list of audio track items. Both lists can only be replaced inside the
 * class, and tracks are read through the audioTrackLists getter. The settings always report
 * themselves as not revertible, and as editable only when the AUDIO feature is present. CREATOR
 * rebuilds an instance from a Parcel through the constructor.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import datasource.DataSourceIdItemList

import resources.ColorResources
import resources.IconResources

import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.IconToolItem
import ly.img.android.lannovo.ui.panels.item.IdentifiedOptionItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import feature.Feature

open class UiConfigAudio @JvmOverloads constructor(source: Parcel? = null) : ImglySettings(source) {

    var quickOptionList: DataSourceArrayList<AbstractOptionItem> by LockableProperty(DataSourceArrayList<AbstractOptionItem>().apply {
        // addSpacedGroups receives three groups: the delete item with id 1, the play/pause tool
        // with id 0, and an empty third group.
        SpacerItem.addSpacedGroups(
                list = this, groups = listOf(
                listOf(IconItem(1, ColorResources.audioOptionTitle, ImageSource.create(IconResources.deleteIcon))),
                listOf(IconToolItem(0, ColorResources.audioOptionTitle, ImageSource.create(IconResources.playPauseOption))),
                listOf(),
        ))
    }, DataSourceArrayList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
        private set

    /**
     * Private with no public setter; callers reach it only through audioTrackLists.
     */
    private var audioTrackListsValue: DataSourceIdItemList<IdentifiedOptionItem> by LockableProperty(DataSourceIdItemList<IdentifiedOptionItem>(),
            DataSourceIdItemList::class.java, RevertStrategy.PRIMITIVE, true, arrayOf(), null, null, null, null, null)
    val audioTrackLists get() = audioTrackListsValue

    override fun isRevertible() = false

    /**
     * Marked final, so subclasses cannot change the rule that editing depends on the AUDIO feature
     * alone.
     */
    final override fun isEditable(): Boolean {
        return hasFeature(Feature.AUDIO)
    }

    /**
     * Widens clone to public; the copy comes from super.clone.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UiConfigAudio> {
            override fun createFromParcel(parcel: Parcel): UiConfigAudio {
                return UiConfigAudio(parcel)
            }

            override fun newArray(size: Int): Array<UiConfigAudio?> {
                return arrayOfNulls(size)
            }
        }
    }
}
