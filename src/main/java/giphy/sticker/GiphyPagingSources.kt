/*
 * Loads Giphy sticker pages for the paging library, keyed by item offset. The base class turns one
 * fetch into a page with neighbour keys, or into an error page on a network or HTTP failure. The
 * two subclasses only choose between the trending call and the search call.
 */
package giphy.sticker

import androidx.paging.PagingSource
import androidx.paging.PagingState
import giphy.api.Giphy
import ly.img.android.lannovo.giphy.data.GiphyResponse
import ly.img.android.lannovo.giphy.data.Item
import java.io.IOException
import retrofit2.HttpException

/** Pages of Giphy items keyed by their offset; a failed request gives an error page the adapter can retry. */
abstract class GiphyPagingSource : PagingSource<Int, Item>() {

    /**
     * Makes one request for limit items starting at offset; load passes in the paging library's
     * load size and the current key.
     */
    protected abstract suspend fun fetch(limit: Int, offset: Int): GiphyResponse

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Item> {
        // A null key, as on the first load, starts at offset 0.
        val offset = params.key ?: 0
        return try {
            val response = fetch(params.loadSize, offset)
            // The next key counts the items actually returned. Key 20, load size 20, 18 items back
            // and totalCount 100 give nextKey 38 and prevKey 0. With totalCount 38, nextKey is
            // null and the list ends there.
            val next = offset + response.data.size
            LoadResult.Page(
                data = response.data,
                prevKey = if (offset == 0) null else maxOf(0, offset - params.loadSize),
                nextKey = if (response.data.isEmpty() || next >= response.pagination.totalCount) null else next,
            )
        } catch (e: IOException) {
            // Only IOException and HttpException are turned into error pages; any other exception
            // propagates out of load.
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }

    /**
     * No key is derived from the visible items; a null key that reaches load means offset 0.
     */
    override fun getRefreshKey(state: PagingState<Int, Item>): Int? = null
}

/** The trending stickers. */
class TrendingPagingSource(
    private val giphy: Giphy,
    private val apiKey: String,
    private val rating: String?,
    private val language: String?,
) : GiphyPagingSource() {
    override suspend fun fetch(limit: Int, offset: Int) = giphy.trending(apiKey, limit, offset, rating)
}

/** The stickers matching [query]. */
class SearchPagingSource(
    private val giphy: Giphy,
    private val query: String,
    private val apiKey: String,
    private val rating: String?,
    private val language: String?,
) : GiphyPagingSource() {
    override suspend fun fetch(limit: Int, offset: Int) = giphy.search(apiKey, query, limit, offset, rating, language)
}
