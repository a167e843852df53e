/*
 * Groups a list of panel items under one identified, non-selectable folder entry and exposes that
 * list through getItems for DataSourceIdItemList.Folder. Parcelling writes the superclass's fields
 * and then the list, and CREATOR rebuilds the folder through the primary constructor instead of a
 * Parcel constructor.
 */
package ly.img.android.lannovo.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import appcontext.ContextHolder
import datasource.DataSourceIdItemList
import ly.img.android.lannovo.backend.decoder.ImageSource
import ly.img.android.lannovo.ui.R

/** A folder of the filter tool: choosing it opens [itemList]. */
class FilterFolderItem(id: String, name: String?, thumbnail: ImageSource?, val itemList: List<PanelItem>) :
    IdentifiedOptionItem(id, name, thumbnail), DataSourceIdItemList.Folder {

    /**
     * Resolves nameRes once through ContextHolder, so a context must be set before the folder is
     * built.
     */
    constructor(id: String, nameRes: Int, thumbnail: ImageSource?, itemList: List<PanelItem>) :
        this(id, ContextHolder.getContext().getString(nameRes), thumbnail, itemList)

    override fun getItems(): List<*> = itemList

    override fun getLayout() = R.layout.editor_list_item_selectable

    override fun isSelectable() = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeList(itemList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterFolderItem> = object : Parcelable.Creator<FilterFolderItem> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): FilterFolderItem {
                // Reads name, thumbnail and id in this order, which has to be the order the
                // superclass's writeToParcel uses; a null id throws at !!.
                val name = source.readString()
                val thumbnail = source.readParcelable<ImageSource>(ImageSource::class.java.classLoader)
                val id = source.readString()!!
                // The cast lets readList fill a PanelItem list; the types of the elements are not
                // checked.
                val items = ArrayList<PanelItem>().also { source.readList(it as MutableList<Any?>, PanelItem::class.java.classLoader) }
                return FilterFolderItem(id, name, thumbnail, items)
            }

            override fun newArray(size: Int) = arrayOfNulls<FilterFolderItem>(size)
        }
    }
}
