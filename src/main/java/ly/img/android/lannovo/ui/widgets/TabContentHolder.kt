package ly.img.android.lannovo.ui.widgets

import ly.img.android.lannovo.ui.adapter.AdapterItem

/** Content with pages that a tab bar switches between. */
interface TabContentHolder {
    val pageTitles: List<AdapterItem>
    var page: Int
}
