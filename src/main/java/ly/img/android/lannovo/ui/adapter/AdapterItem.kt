package ly.img.android.lannovo.ui.adapter

import android.os.Parcelable
import android.view.View

/** An entry of an [ItemListAdapter]: it names the row layout and the view holder that binds it. */
interface AdapterItem : Parcelable {
    fun getLayout(flavor: String): Int
    fun getViewHolderClass(): Class<*>?
    fun isSelectable(): Boolean
    fun isDirty(): Boolean
    fun setDirtyFlag(flag: Boolean)
    fun onBind(view: View)
}
