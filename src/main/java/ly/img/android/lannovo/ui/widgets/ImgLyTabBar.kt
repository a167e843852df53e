/*
 * Shows the page titles of a TabContentHolder as a horizontal list of tabs and writes the index of
 * a clicked tab back to the holder's page. Assigning tabContentHolder builds a new list adapter,
 * while assigning null leaves the current adapter in place.
 */
package ly.img.android.lannovo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import resources.R
import ly.img.android.lannovo.backend.views.abstracts.AbstractWidgetView
import ly.img.android.lannovo.ui.activity.inflaterFor
import ly.img.android.lannovo.ui.adapter.AdapterItem
import ly.img.android.lannovo.ui.adapter.ItemListAdapter
import ly.img.android.lannovo.utils.DataSourceArrayList

open class ImgLyTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AbstractWidgetView(context, attrs, defStyleAttr) {

  private val inflater = context.inflaterFor(defStyleAttr)
  private val tabList: HorizontalListView

  var tabContentHolder: TabContentHolder? = null
    set(value) {
      field = value
      // Each assignment replaces the adapter, so the selection goes back to the first title.
      updateAdapter()
    }

  init {
    inflater.inflate(R.layout.imgly_tab_bar, this)
    tabList = findViewById(R.id.tabList)
  }

  private fun updateAdapter() {
    val tabContentHolder = tabContentHolder ?: return
    val adapter = ItemListAdapter()
    adapter.setItems(DataSourceArrayList(tabContentHolder.pageTitles))
    adapter.setOnItemClick { item -> bindPage(tabContentHolder, adapter, item) }
    // Preselect the first tab, if there is one
    adapter.setSelectedItem(tabContentHolder.pageTitles.getOrNull(0))

    tabList.adapter = adapter
  }

  private fun bindPage(tabContentHolder: TabContentHolder, adapter: ItemListAdapter, item: AdapterItem) {
    // The page is the clicked item's index in the adapter, so clicking the third title sets page
    // 2.
    tabContentHolder.page = adapter.indexOf(item)
  }
}
