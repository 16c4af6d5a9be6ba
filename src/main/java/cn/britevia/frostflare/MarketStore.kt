package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Client state of the community market: the listing feed, the user's own listings, the publish
 * draft, and the add, report, retitle and withdraw actions.
 */
class MarketStore(
    private val scope: CoroutineScope,
    private val api: () -> FrostflareApi,
    private val describe: (Throwable) -> String,
    private val say: (String) -> Unit,
    private val shout: (String) -> Unit,
    private val libraryChanged: suspend () -> Unit,
    private val renamedLocally: (imageId: String, title: String) -> Unit,
) {
    /** Turns a failure into the text shown to the user. */
    private val words: (Throwable) -> String = { marketErrorText(it, describe) }

    /** The paged listing feed. */
    val feed = MarketFeed(scope, { query, cursor, seed -> api().marketListings(query, cursor, seed) }, words)

    /** Listing thumbnails, decoded from JPEG. */
    val thumbs = ThumbCache<ImageBitmap>(
        { id, etag, authed -> api().marketThumb(id, etag, authed) },
        { jpegToImageBitmap(it) },
    )

    /** The user's own listings. */
    var mine by mutableStateOf<List<MarketListing>>(emptyList()); internal set
    var mineLoaded by mutableStateOf(false); internal set

    /** Refresh status of [mine]. */
    val mineRefresher = Refresher(words)

    /** Explicit refreshes run through [mineRefresher] and reload [meta]; silent ones only report success. */
    fun refreshMine(explicit: Boolean = false, pull: Boolean = false): Job = scope.launch {
        // mineLoaded becomes true only after a successful fetch.
        val load: suspend () -> Unit = {
            mine = api().marketMine()
            mineLoaded = true
        }
        if (explicit) {
            mineRefresher.run(pull, load)
            loadMeta(true)
        } else {
            // A failed silent load is dropped without touching the refresher status or mineLoaded.
            runCatching { load() }.onSuccess { mineRefresher.succeeded() }
        }
    }

    /** Market metadata, including the publish quota. */
    var meta by mutableStateOf(MarketMeta()); internal set
    private var metaLoaded = false

    /** Fetches [meta] once, or again when [force] is set. */
    fun loadMeta(force: Boolean = false) {
        if (metaLoaded && !force) return
        // metaLoaded is set only on success, so a failed fetch is tried again on the next call.
        scope.launch { runCatching { api().marketMeta() }.onSuccess { meta = it; metaLoaded = true } }
    }

    /** Listing ids with an add in flight. */
    var adding by mutableStateOf<Set<String>>(emptySet()); private set

    /** The listing shown in the detail sheet. */
    var detail by mutableStateOf<MarketListing?>(null)

    /** The publish draft in progress; null when the share sheet is closed. */
    var share by mutableStateOf<ShareDraft?>(null); internal set

    /** My active (not withdrawn) listing made from the given library image, if any. */
    fun shareOf(imageId: String): MarketListing? =
        mine.firstOrNull { it.sourceImageId == imageId && it.status != "withdrawn" }

    fun openShare(img: LibraryImage) {
        // Forced so the publish quota shown in the sheet is current.
        loadMeta(true)
        share = ShareDraft(img)
    }
    fun closeShare() { share = null }
    /** Publishes the draft and mirrors the result into [mine] and the publish quota. */
    fun submitShare() {
        val d = share ?: return
        val cat = d.category ?: return
        if (!d.ready) return
        // Clears the previous attempt's error before retrying. The finally block always clears
        // busy again, whether the publish succeeds or fails.
        d.busy = true; d.error = null; d.errorCode = null
        scope.launch {
            try {
                val titleInput = cleanName(d.title)
                val r = api().publish(d.image.id, titleInput, cat)
                // Falls back to the cleaned input when the server returns a blank title.
                renamedLocally(d.image.id, r.title.ifBlank { titleInput })
                // The new listing goes first, and any older entry with the same id is dropped, so
                // it never appears twice.
                mine = listOf(r) + mine.filterNot { it.id == r.id }
                mineLoaded = true
                // The quota is lowered locally rather than refetched, and never below zero: a
                // remaining count of 3 becomes 2, and 0 stays 0.
                meta = meta.copy(publish = meta.publish.copy(remaining = (meta.publish.remaining - 1).coerceAtLeast(0)))
                share = null
                say(S.get(S.shareSubmitted))
            } catch (e: Throwable) {
                val msg = words(e)
                d.error = msg
                d.errorCode = (e as? ApiError)?.code
                // Some failure codes also update local state so the sheet reflects them without a
                // refetch. For no_image, the sheet closes and the library reloads. For
                // already_listed, my listings reload silently.
                when (d.errorCode) {
                    "daily_limit" -> meta = meta.copy(publish = meta.publish.copy(remaining = 0))
                    "publish_suspended" -> meta = meta.copy(publish = meta.publish.copy(suspended = true))
                    "no_image" -> { share = null; shout(msg); libraryChanged() }
                    "already_listed" -> refreshMine()
                }
            } finally { d.busy = false }
        }
    }
    fun add(l: MarketListing, then: ((LibraryImage?) -> Unit)? = null) {
        // Skip while an add is in flight, or when the listing is already in the library and there
        // is nothing to open afterwards.
        if (l.id in adding || (l.inLibrary && then == null)) return
        // The id stays in adding until the finally block, so repeated taps on the same listing are
        // ignored meanwhile.
        adding = adding + l.id
        scope.launch {
            try {
                val r = api().addFromMarket(l.id)
                // Mark the listing as in the library with the server's add count.
                val settle = { c: MarketListing -> c.copy(inLibrary = true, adds = r.adds) }
                feed.update(l.id, settle)
                detail?.let { if (it.id == l.id) detail = settle(it) }
                if (!l.inLibrary) say(S.get(
                    if (r.alreadyInLibrary) S.alreadyInLibrary else S.addedToLibrary))
                libraryChanged()
                then?.invoke(r.image)
            } catch (e: Throwable) {
                // The listing is gone: drop it from the feed and the detail sheet.
                if ((e as? ApiError)?.code == "no_listing") {
                    feed.remove(l.id)
                    if (detail?.id == l.id) detail = null
                }
                shout(words(e))
            } finally { adding = adding - l.id }
        }
    }

    /** The listing being reported; null when the report sheet is closed. */
    var reporting by mutableStateOf<MarketListing?>(null)
    var reportBusy by mutableStateOf(false); private set
    fun report(l: MarketListing, reason: String, note: String) {
        if (reportBusy) return
        reportBusy = true
        scope.launch {
            try {
                // The note is trimmed and cut to 200 characters; a blank one is not sent.
                val r = api().report(l.id, reason, note.trim().take(NOTE_MAX).ifBlank { null })
                reporting = null
                say(S.get(if (r.duplicate) S.reportDuplicate else S.reportThanks))
            } catch (e: Throwable) { shout(words(e)) }
            finally { reportBusy = false }
        }
    }

    // Retitle and withdraw share one busy gate, holding the id of the listing in progress.
    var withdrawBusy by mutableStateOf<String?>(null); private set

    /** Swaps in the server's copy of one of my listings. */
    fun replaceMine(l: MarketListing) {
        mine = mine.map { if (it.id == l.id) l else it }
    }

    /** Renames one of my listings; on `not_active` my listings are refetched. */
    fun retitle(l: MarketListing, title: String) {
        // While any retitle or withdraw is in flight, calls for every listing are ignored.
        if (withdrawBusy != null) return
        withdrawBusy = l.id
        scope.launch {
            try {
                val r = api().retitleListing(l.id, title)
                replaceMine(r)
                say(S.get(
                    if (r.pendingTitle != null) S.renameSubmitted
                    else S.renamed))
            } catch (e: Throwable) {
                shout(words(e))
                // not_active means the local copy is stale, so my listings are refetched silently.
                if ((e as? ApiError)?.code == "not_active") refreshMine()
            }
            finally { withdrawBusy = null }
        }
    }

    fun withdraw(l: MarketListing) {
        if (withdrawBusy != null) return
        withdrawBusy = l.id
        scope.launch {
            try {
                api().withdraw(l.id)
                // The listing stays in mine, marked withdrawn, so shareOf stops returning it.
                mine = mine.map { if (it.id == l.id) it.copy(status = "withdrawn") else it }
                feed.remove(l.id)
                say(S.get(S.withdrawn))
            } catch (e: Throwable) {
                shout(words(e))
                if ((e as? ApiError)?.code == "not_active") refreshMine()
            } finally { withdrawBusy = null }
        }
    }

    /**
     * Returns every piece of state to its initial value. Clearing metaLoaded makes the next
     * loadMeta fetch again.
     */
    fun reset() {
        feed.reset()
        thumbs.clear()
        mine = emptyList(); mineLoaded = false
        mineRefresher.status = RefreshStatus.Idle
        mineRefresher.fetchedAtMs = 0L
        meta = MarketMeta(); metaLoaded = false
        share = null
        reporting = null
        detail = null
        adding = emptySet()
    }
}
