/*
 * Shows a grid of Giphy stickers that switches between a trending feed and a delayed search, both
 * fed through Paging into one shared adapter. onViewCreated reads settings from the activity's
 * state handler and builds the grid. It stops early with a toast when no API key is set. A text
 * watcher on the search box picks the feed: blank text loads trending at once, and other text is
 * saved as the query and searched after a 500 ms pause. A collector of the adapter's load states
 * toggles the no-result and error views, and setting the saved query last fires the watcher that
 * loads the first feed.
 */
package giphy.sticker

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import giphy.R
import giphy.api.Giphy
import giphy.base.BaseStickerFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ly.img.android.lannovo.backend.model.state.manager.StateHandler
import ly.img.android.lannovo.giphy.model.state.GiphySettings
import ly.img.android.lannovo.ui.activity.ImgLyActivity
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig

class GiphyStickerFragment : BaseStickerFragment() {
    /**
     * Set in onViewCreated before any feed is started, so the feed methods must not run earlier.
     */
    lateinit var adapter: StickerGridAdapter
    /**
     * Kept so that a new trending load, or a search, can stop the trending collection still
     * submitting pages.
     */
    private var trendingJob: Job? = null

    /**
     * Returns the last query to search the gifs on giphy.
     */
    private fun getInitialQuery(): String {
        // The cast requires the host activity to be an ImgLyActivity.
        return (activity as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class)
            .query
    }

    /**
     * Shows the trending feed on giphy.
     */
    private fun getTrendingFeed(apiKey: String, rating: String?, language: String?) {
        // Without this, two trending flows could both submit data to the same adapter.
        trendingJob?.cancel()
        trendingJob = lifecycleScope.launch {
            Pager(
                PagingConfig(pageSize = 20, enablePlaceholders = false),
            ) {
                // Called for each new paging source the pager needs, for example after a refresh.
                TrendingPagingSource(Giphy.create(), apiKey, rating, language)
            }.flow.collectLatest {
                // submitData suspends while a generation is shown, and collectLatest cancels it
                // when the pager emits a new one.
                adapter.submitData(it)
            }
        }
    }

    /**
     * Sets the search query. This change will be persisted.
     */
    private fun setQuery(query: String) {
        (activity as ImgLyActivity).stateHandler.getStateModel(GiphySettings::class)
            .query = query
    }

    /**
     * Only the stored query is cleared; the text in the search box is left as it is.
     */
    override fun clearQuery() {
        setQuery("")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_stickers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stickerGrid = view.findViewById<RecyclerView>(R.id.sticker_grid)
        val errorElement = view.findViewById<LinearLayout>(R.id.error_element)
        val retry = view.findViewById<Button>(R.id.retry)
        val noResultElement = view.findViewById<LinearLayout>(R.id.no_result_element)
        val info = view.findViewById<TextView>(R.id.info)

        // When no handler is found, every setting below falls back: empty API key, aspect ratio
        // 1.0 and 5 columns.
        val stateHandler: StateHandler? = try {
            StateHandler.fromContext(requireActivity())
        } catch (e: StateHandler.StateHandlerNotFoundException) {
            null
        }
        val apiKey = stateHandler?.getStateModel(GiphySettings::class.java)
            ?.apiKey ?: ""

        val rating = stateHandler?.getStateModel(GiphySettings::class.java)
            ?.rating

        val language = stateHandler?.getStateModel(GiphySettings::class.java)
            ?.language

        val aspectRatio = stateHandler?.getStateModel(GiphySettings::class.java)
            ?.aspectRatio
            ?: 1.0f

        val columnCount = stateHandler?.getStateModel(GiphySettings::class.java)
            ?.columnCount
            ?: 5

        adapter = StickerGridAdapter(onItemSelected, aspectRatio)
        stickerGrid.layoutManager = GridLayoutManager(context, columnCount)
        stickerGrid.adapter = adapter

        // Returning here skips the watcher and load-state collector, so the grid stays empty.
        if (apiKey.isEmpty()) {
            Toast.makeText(
                context,
                resources.getString(R.string.api_key_missing),
                Toast.LENGTH_LONG,
            ).show()

            return
        }

        // Search input
        val searchInput = view.findViewById<EditText>(R.id.search_input)
        searchInput.addTextChangedListener(object : TextWatcher {
            // Held in the watcher so each edit can cancel a search that is still waiting or
            // loading.
            var typingJob: Job? = null
            override fun afterTextChanged(s: Editable?) {
                // Trimming makes whitespace-only text count as empty, but the search at 136 uses
                // the untrimmed text, so " cat " is searched with its spaces.
                val newValue = s.toString().trim()
                if (newValue.isEmpty()) {
                    getTrendingFeed(apiKey, rating, language) // Show trending items
                    setQuery("")
                    // Stops a pending search from replacing the trending feed once its delay ends.
                    typingJob?.cancel()
                } else {
                    typingJob?.cancel()

                    val query = s.toString()
                    setQuery(query)
                    typingJob = lifecycleScope.launch {
                        // If the user types, we wait 500 ms until we request again from giphy
                        delay(500L)
                        // Trending is cancelled only after the pause, so it stays visible while
                        // the user is still typing.
                        trendingJob?.cancel()
                        Pager(
                            PagingConfig(pageSize = 20, enablePlaceholders = false),
                        ) {
                            SearchPagingSource(Giphy.create(), query, apiKey, rating, language)
                        }.flow.collectLatest {
                            adapter.submitData(it)
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        lifecycleScope.launch {
            // A search with no hits ends with append NotLoading, end of pagination reached and
            // itemCount 0, which shows the no-result view.
            adapter.loadStateFlow.collectLatest {
                // Show information to empty items
                noResultElement.visibility = if (it.append is LoadState.NotLoading
                    && it.append
                        .endOfPaginationReached
                    && adapter.itemCount < 1
                ) View.VISIBLE else View.GONE
                // The message is refreshed on every load-state change, whether or not the view is
                // visible.
                info.text = resources.getString(R.string.no_results_for_query, searchInput.text.toString())

                // Show the error element when loading failed
                errorElement.visibility = if (it.refresh is LoadState.Error) View.VISIBLE else View.GONE
            }
        }
        // Retries the failed load of the PagingData the adapter currently shows.
        retry.setOnClickListener { adapter.retry() }

        // Runs last, after the watcher is attached, so restoring the text also starts the first
        // feed.
        searchInput.setText(getInitialQuery())
    }

    companion object {
    }
}
