package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The keyset-paged feed engine behind the program surfaces:
 * - query change (sort/category/search) → cancel + bump a generation guard,
 *   reset items + cursor + the snapshot seed, reload page 1
 * - next-page triggers at `lastVisibleIndex >= size - 6`, guarded by
 *   not-loading / not-end / no page-error / no job in flight
 * - a page-load failure keeps painted items and surfaces a retryable page
 *   error, and a cancellation is rethrown rather than reported
 *
 * The fetcher and the error describer are injected. The debounced search
 * lives in [typeSearch]; [preset] paints a given list without paging;
 * `update`/`remove` edit the loaded page in place.
 */
class ProgFeed(
    private val scope: CoroutineScope,
    private val fetch: suspend (ProgMarketQuery, String?, Long?) -> ProgMarketPage,
    private val describe: (Throwable) -> String,
) {

    var query: ProgMarketQuery by mutableStateOf(ProgMarketQuery())
        private set
    var searchText: String by mutableStateOf("")
        private set
    var items: List<ProgramListing> by mutableStateOf(emptyList())
        private set
    var loadingFirst: Boolean by mutableStateOf(false)
        private set
    var loadingMore: Boolean by mutableStateOf(false)
        private set
    var endReached: Boolean by mutableStateOf(false)
        private set
    var pageError: String? by mutableStateOf(null)
        private set
    var loaded: Boolean by mutableStateOf(false)
        private set

    /** Pull-to-refresh state machine for this feed. */
    val refresher = Refresher(describe)

    private var next: String? = null
    internal var seed: Long? = null
        private set
    private var generation = 0
    private var job: Job? = null
    private var debounce: Job? = null
    private var started = false

    /** First load (idempotent — no-op once a first page is claimed). */
    fun start() {
        if (started) return
        started = true
        restart(explicit = true, pull = false)
    }

    // ---- quick filters ----

    fun setSort(s: MarketSort) = changeQuery(query.copy(sort = s))

    fun setCategory(c: String?) = changeQuery(query.copy(category = c))

    /** Free-text search: the box holds the raw value, the fetched query
     *  trails it by 350ms, the keyword capped at 24 code points.
     *  Each keystroke cancels the pending debounce — only the settled text
     *  that actually changed the query restarts the feed. */
    fun typeSearch(text: String) {
        searchText = text
        debounce?.cancel()
        debounce = scope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            changeQuery(query.copy(q = takeCodePoints(text.trim(), NAME_MAX)))
        }
    }

    /** The single query-change seam — filter chips and search converge
     *  here. A changed query claims the feed (`started`); an identical query
     *  is ignored once the feed has started. */
    private fun changeQuery(q: ProgMarketQuery) {
        // Before the feed has started, even an unchanged query claims the feed and loads it.
        if (q == query && started) return
        query = q
        started = true
        restart(explicit = false, pull = false)
    }

    // ---- load control ----

    /** Explicit reload (pull-to-refresh). The first page runs through
     *  [refresher]. */
    fun refresh(pull: Boolean) {
        started = true
        restart(explicit = true, pull = pull)
    }

    private fun restart(explicit: Boolean, pull: Boolean) {
        job?.cancel()
        refresher.abandon()
        // Every launched load captures this number and applies its page, error or flag reset only
        // while it still matches, so a superseded load can never overwrite the newer feed.
        val gen = ++generation
        next = null; seed = null; endReached = false; pageError = null; loadingMore = false
        // An explicit reload keeps the painted items on screen while it runs; only a query change
        // clears them first.
        if (!explicit) { items = emptyList(); loaded = false }   // stale items never persist
        // The full-screen spinner shows only when nothing is painted; otherwise the refresher
        // carries the progress.
        loadingFirst = items.isEmpty()
        val snapshot = query
        suspend fun load() {
            val page = fetch(snapshot, null, null)
            if (gen == generation) accept(page, replace = true)
        }
        job = scope.launch {
            try {
                if (explicit) {
                    val ok = refresher.run(pull) { load() }
                    // A failed explicit reload becomes a page error only when the grid is empty;
                    // with items painted, the refresher's failed status reports it.
                    if (!ok && gen == generation && items.isEmpty()) {
                        val failure = refresher.status as? RefreshStatus.Failed
                        pageError = failure?.reason
                    }
                } else {
                    // Cancellation is rethrown so a superseded load ends quietly instead of
                    // reporting an error.
                    try { load(); if (gen == generation) refresher.succeeded() }
                    catch (e: CancellationException) { throw e }
                    catch (e: Throwable) { if (gen == generation) pageError = describe(e) }
                }
            } finally {
                // Guarded so a cancelled older job cannot clear the flags of the load that
                // replaced it.
                if (gen == generation) { loadingFirst = false; loaded = true }
            }
        }
    }

    /** Next-page trigger: called from the grid with the last visible index;
     *  loads the next page when within 6 of the end. */
    fun onVisible(lastIndex: Int) {
        // With 40 items, any index from 34 up triggers a load. On an empty feed every index
        // qualifies, but a null cursor stops it.
        if (lastIndex >= items.size - PREFETCH_DISTANCE) loadMore()
    }

    /** Load the next page when idle + healthy. */
    fun loadMore() {
        // The cursor is null before the first page and after the last one.
        val cursor = next ?: return
        if (loadingFirst || loadingMore || endReached || pageError != null) return
        // This also covers the first-page job, so paging waits until page 1 has landed.
        if (job?.isActive == true) return        // never start while another load is in flight
        val gen = generation
        val snapshot = query
        // Later pages carry the seed captured from page 1, so every page reads the same snapshot.
        val seedSnapshot = seed
        loadingMore = true
        job = scope.launch {
            try {
                val page = fetch(snapshot, cursor, seedSnapshot)
                if (gen == generation) accept(page, replace = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                if (gen == generation) pageError = describe(e)
            } finally {
                if (gen == generation) loadingMore = false
            }
        }
    }

    /** Tap-to-retry after a page-load failure (a first-page failure
     *  re-runs the first page; a paging failure re-fetches the pending page). */
    fun retry() {
        pageError = null
        // With nothing painted, the first page is re-run; otherwise the pending cursor is fetched
        // again.
        if (items.isEmpty()) restart(explicit = false, pull = false) else loadMore()
    }

    /** Cursor contract: the first page captures the seed that later pages
     *  carry. Listings are de-duplicated by id. */
    private fun accept(page: ProgMarketPage, replace: Boolean) {
        if (replace) {
            items = page.listings.distinctBy { it.id }
            seed = page.seed
        } else {
            // The set also absorbs duplicates within the new page, because add returns false for
            // an id already seen.
            val existing = items.mapTo(HashSet()) { it.id }
            items = items + page.listings.filter { existing.add(it.id) }
        }
        next = page.next
        endReached = page.next == null
        loaded = true
    }

    // ---- in-place edits ----

    fun update(id: String, f: (ProgramListing) -> ProgramListing) {
        items = items.map { if (it.id == id) f(it) else it }
    }

    fun remove(id: String) {
        items = items.filter { it.id != id }
    }

    /** Paints a given list directly and marks the feed started and ended,
     *  so it never pages. */
    internal fun preset(list: List<ProgramListing>) {
        // Marking the feed started stops a later start() from replacing the preset list.
        started = true
        items = list; loaded = true; loadingFirst = false
        endReached = true; next = null
    }

    /** Hard reset: cancel jobs, bump the guard, back to idle. */
    fun reset() {
        job?.cancel(); debounce?.cancel()
        // In-flight loads see a stale generation and drop their results.
        generation++
        query = ProgMarketQuery(); searchText = ""
        items = emptyList(); next = null; seed = null
        loadingFirst = false; loadingMore = false
        endReached = false; pageError = null; loaded = false
        started = false
        refresher.status = RefreshStatus.Idle
        refresher.fetchedAtMs = 0L
    }
}
