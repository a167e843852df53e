/*
 * Holds two switches and two quick-option lists as lockable settings properties. Each list is
 * built once at construction from icon groups passed to SpacerItem.addSpacedGroups. An option is
 * identified by the numeric id of its IconItem, and the CREATOR restores the whole config from a
 * parcel.
 */
package ly.img.android.lannovo.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.backend.model.constant.RevertStrategy
import ly.img.android.lannovo.ui.panels.item.IconItem
import ly.img.android.lannovo.ui.panels.item.AbstractOptionItem
import ly.img.android.lannovo.ui.panels.item.SpacerItem
import ly.img.android.lannovo.utils.DataSourceArrayList
import resources.IconResources
import resources.R
import ly.img.android.lannovo.backend.model.state.manager.ImglySettings

/**
 * Configures the video composition tool.
 */
open class UiConfigComposition @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /** Whether the user may compose several clips; with it, a too short video can be lengthened by adding clips. */
    var isCompositionEnabled: Boolean by LockableProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** Whether the composition tool offers adding a video ("+" after the clips). */
    var isAddVideoEnabled: Boolean by LockableProperty(
        true, Boolean::class.javaObjectType, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** Quick options of the composition tool: 0 play/pause, 1 undo, 2 redo. */
    val compositionQuickOptions: DataSourceArrayList<AbstractOptionItem> by LockableProperty(
        DataSourceArrayList<AbstractOptionItem>().also {
            // Play/pause is passed as one group, and undo and redo as a second group. The boolean
            // properties above take the boxed Boolean class as their type.
            SpacerItem.addSpacedGroups(list = it, groups = listOf(
                listOf(IconItem(0, R.string.composition_play_pause, ImageSource.create(IconResources.playPauseOption))),
                listOf(IconItem(1, R.string.composition_undo, ImageSource.create(R.drawable.editor_icon_undo)),
                    IconItem(2, R.string.composition_redo, ImageSource.create(R.drawable.editor_icon_redo)))
            ))
        }, DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /** Quick options of the clip trim tool: 2 play/pause, 3 remove the clip. */
    val trimQuickOptions: DataSourceArrayList<AbstractOptionItem> by LockableProperty(
        DataSourceArrayList<AbstractOptionItem>().also {
            // Here id 2 means play/pause, while in compositionQuickOptions id 2 means redo. An id
            // therefore identifies an option only within its own list.
            SpacerItem.addSpacedGroups(list = it, groups = listOf(
                listOf(IconItem(2, R.string.composition_play_pause, ImageSource.create(IconResources.playPauseOption))),
                listOf(IconItem(3, R.string.composition_delete, ImageSource.create(R.drawable.editor_icon_delete)))
            ))
        }, DataSourceArrayList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null
    )

    /**
     * Rebuilds the config from a parcel through the parcel constructor, following the Parcelable
     * convention.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigComposition> = object : Parcelable.Creator<UiConfigComposition> {
            override fun createFromParcel(source: Parcel) = UiConfigComposition(source)
            override fun newArray(size: Int) = arrayOfNulls<UiConfigComposition>(size)
        }
    }
}
