package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── MarketFeed ────────────────────────────────────────────────────────────────
// the marketplace listing feed: query (sort, search, category, kind), cursor
// paging, and guarding against results that arrive after the query changed.
// first pages go through Refresher when explicit; appends do not.
class MarketFeed(
    private val scope: CoroutineScope,
    internal val fetch: suspend (MarketQuery, String?, Long?) -> MarketPage,
    internal val describe: (Throwable) -> String,
) {
    // ── the page ──────────────────────────────────────────────────────────
    var query by mutableStateOf(MarketQuery()); private set
    var searchText by mutableStateOf(""); private set
    var items by mutableStateOf<List<MarketListing>>(emptyList()); private set
    var loadingFirst by mutableStateOf(false); private set
    var loadingMore by mutableStateOf(false); private set
    var endReached by mutableStateOf(false); private set
    var pageError by mutableStateOf<String?>(null); private set
    var loaded by mutableStateOf(false); private set

    val refresher: Refresher = Refresher(describe)

    // ── private ───────────────────────────────────────────────────────────
    private var next: String? = null
    internal var seed: Long? = null; private set
    private var started = false

    /// the in-flight first-page load or append.
    private var job: Job? = null
    /// bumped by every restart and reset; a result stamped with an older
    /// value is dropped.
    internal var generation = 0
    private var debounce: Job? = null

    fun start() {
        if (started) return
        started = true
        restart(force = true, pull = false)
    }

    fun setSort(s: MarketSort) = changeQuery(query.copy(sort = s))
    fun setCategory(id: String?) = changeQuery(query.copy(category = id))
    fun setKind(k: String?) = changeQuery(query.copy(kind = k))

    /// typing; the query moves after the input goes quiet.
    fun typeSearch(text: String) {
        searchText = text
        debounce?.cancel()
        debounce = scope.launch {
            // only the last text typed within SEARCH_DEBOUNCE_MS reaches the query.
            delay(SEARCH_DEBOUNCE_MS)
            // changeQuery ignores an unchanged query, so a repeated search does not restart.
            changeQuery(query.copy(q = cleanQuery(text)))
        }
    }

    fun clearSearch() {
        searchText = ""
        debounce?.cancel()
        changeQuery(query.copy(q = ""))
    }

    private fun changeQuery(q: MarketQuery) {
        // before start, even an unchanged query triggers the first load.
        if (q == query && started) return
        query = q
        started = true
        restart(force = false, pull = false)
    }

    fun refresh(pull: Boolean) { started = true; restart(force = true, pull = pull) }

    private fun restart(force: Boolean, pull: Boolean) {
        job?.cancel()
        refresher.abandon()
        // every restart takes a new generation before launching, so a fetch or finally block from
        // an older load sees a mismatch and leaves the state alone.
        val g = ++generation
        // the old page's cursor is void from this line, before the fetch lands.
        next = null
        seed = null
        endReached = false
        pageError = null
        loadingMore = false
        if (!force) {
            // a query change starts from an empty list; an explicit refresh keeps
            // the current items on screen until the new page arrives.
            items = emptyList()
            loaded = false
        }
        // the full-page spinner shows only when nothing is on screen; a refresh over existing
        // items keeps it off.
        loadingFirst = items.isEmpty()
        val q = query
        job = scope.launch {
            try {
                if (force) {
                    val scheduled = refresher.run(pull) {
                        val p = fetch(q, null, null)
                        if (g == generation) accept(p, replace = true)
                    }
                    // with nothing on screen, a failed refresh shows its reason as the page error.
                    if (!scheduled && g == generation && items.isEmpty()) {
                        pageError = (refresher.status as? RefreshStatus.Failed)?.reason
                    }
                } else {
                    try {
                        fetch(q, null, null).also {
                            if (g == generation) accept(it, replace = true)
                        }
                        if (g == generation) refresher.succeeded()
                    } catch (c: CancellationException) {
                        // rethrown so cancellation by a restart is not shown as a page error.
                        throw c
                    } catch (e: Throwable) {
                        if (g == generation) pageError = describe(e)
                    }
                }
            } finally {
                // a superseded restart leaves the flags to the newer one.
                if (g == generation) {
                    loadingFirst = false
                    loaded = true
                }
            }
        }
    }

    /// loads the next page once the visible index is within PREFETCH_DISTANCE items of the end.
    fun onVisible(lastIndex: Int) {
        // with 20 items, any index from 14 up triggers a load; an empty list always passes, and
        // loadMore then stops on a null cursor.
        if (lastIndex >= items.size - PREFETCH_DISTANCE) loadMore()
    }

    fun loadMore() {
        val cursor = next ?: return
        // a page must not stack on a page
        if (loadingFirst || loadingMore) return
        if (endReached || pageError != null) return
        // a forced refresh with items on screen leaves loadingFirst false, so this check is what
        // keeps an append from starting while that first page is still loading.
        if (job?.isActive == true) return
        val g = generation
        val q = query
        // the seed from the first page goes with every append of that query; a restart clears it
        // until the new first page sets it again.
        val s = seed
        // claimed synchronously, before launch, so two calls do not start two appends.
        loadingMore = true
        job = scope.launch {
            try {
                fetch(q, cursor, s).also {
                    if (g == generation) accept(it, replace = false)
                }
            } catch (c: CancellationException) {
                throw c
            } catch (e: Throwable) {
                if (g == generation) pageError = describe(e)
            } finally {
                // restart already reset loadingMore for the newer generation, so a stale append
                // must not touch it.
                if (g == generation) loadingMore = false
            }
        }
    }

    /// reloads from the start when nothing is shown, otherwise retries the next page.
    fun retry() {
        pageError = null
        // pageError is cleared first because loadMore refuses to run while an error is set.
        if (items.isEmpty()) restart(force = false, pull = false) else loadMore()
    }

    internal fun accept(page: MarketPage, replace: Boolean) {
        if (replace) {
            val listings = mutableListOf<MarketListing>()
            val seen = HashSet<String>()
            // keeps the first listing for each id and drops later repeats.
            page.listings.forEach { if (seen.add(it.id)) listings += it }
            items = listings
            seed = page.seed
        } else {
            // appends skip listings already on screen.
            val seen = items.mapTo(HashSet()) { it.id }
            // seen.add also drops duplicates within the appended page itself.
            items = items + page.listings.filter { seen.add(it.id) }
        }
        next = page.next
        // endReached means the page reported no next cursor.
        endReached = page.next == null
        loaded = true
    }

    fun update(id: String, f: (MarketListing) -> MarketListing) {
        items = items.map { if (it.id == id) f(it) else it }
    }

    fun remove(id: String) {
        items = items.filterNot { it.id == id }
    }

    /// fills the feed directly, without fetching.
    internal fun preset(list: List<MarketListing>, q: MarketQuery = query, end: Boolean = true, loading: Boolean = false) {
        started = true
        query = q
        searchText = q.q
        items = list
        loaded = !loading
        loadingFirst = loading
        endReached = end
        // any non-null value lets loadMore proceed; it is passed to fetch as the cursor.
        next = if (end) null else "more"
    }

    fun reset() {
        job?.cancel()
        debounce?.cancel()
        // outdates any in-flight load so its result and flags are dropped.
        generation += 1
        query = MarketQuery()
        searchText = ""
        items = emptyList()
        next = null
        seed = null
        loadingFirst = false
        loadingMore = false
        endReached = false
        pageError = null
        loaded = false
        // lets a later start() load again.
        started = false
        refresher.status = RefreshStatus.Idle
        refresher.fetchedAtMs = 0
    }

}
