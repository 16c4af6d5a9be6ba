package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Custom programs and the shared-program market: the editing draft, the library,
 * and the market side of it.
 */
class ProgramStore(
    private val scope: CoroutineScope,
    internal val api: () -> FrostflareApi,
    private val describe: (Throwable) -> String,
    internal val say: (String) -> Unit,
    private val shout: (String) -> Unit,
) {
    internal val words: (Throwable) -> String = { programErrorText(it, describe) }

    // Library.
    var library by mutableStateOf<List<ProgramView>>(emptyList()); internal set
    var limit by mutableStateOf(30); internal set
    var loaded by mutableStateOf(false); internal set
    val refresher = Refresher(words)

    // Editor.
    var draft by mutableStateOf<ProgramDraft?>(null); internal set

    // The open install / delete / template dialog of the programs pages.
    internal var dialog by mutableStateOf<ProgDialog?>(null)

    // Deleting one (its id); blocks another delete until it settles.
    var deleting by mutableStateOf<String?>(null)
        private set

    // Market.
    var tab by mutableStateOf(ProgMarketTab.LIBRARY)
    var meta by mutableStateOf(ProgMarketMeta()); internal set
    val feed = ProgFeed(scope, { query, cursor, seed -> api().progMarketListings(query, cursor, seed) }, words)

    var mine by mutableStateOf<List<ProgramListing>>(emptyList()); internal set
    var mineLoaded by mutableStateOf(false); internal set
    private var metaLoaded = false
    val mineRefresher = Refresher(words)

    // Listings being added (their ids).
    var adding by mutableStateOf<Set<String>>(emptySet())
        private set
    // Listing ids added in this session.
    var added by mutableStateOf<Set<String>>(emptySet())
        private set

    var share by mutableStateOf<ProgramShareDraft?>(null); internal set
    var reporting by mutableStateOf<ProgramListing?>(null)
    var reportBusy by mutableStateOf(false)
        private set

    // Withdrawing one of your own shares (its id).
    var withdrawBusy by mutableStateOf<String?>(null)
        private set

    /**
     * A null id yields null without searching.
     */
    fun byId(id: String?): ProgramView? = id?.let { wanted -> library.firstOrNull { it.id == wanted } }

    // region Library

    /** Load the library; explicit loads go through the refresher. */
    fun load(explicit: Boolean = false, pull: Boolean = false): Job = scope.launch {
        val block: suspend () -> Unit = {
            val response = api().programs()
            library = response.programs
            limit = response.limit
            loaded = true
        }
        // Explicit loads report through the refresher. Background loads swallow failures and keep
        // the current library, and only a success updates the refresher.
        if (explicit) refresher.run(pull, block) else runCatching { block() }.onSuccess { refresher.succeeded() }
    }

    /** A fresh editor, optionally seeded from a template or a market listing. */
    fun openNew(
        template: ProgramDef = ProgramDraft.BLANK,
        sourceListing: String? = null,
        note: String = "",
    ) {
        draft = ProgramDraft(editing = null, start = template, sourceListing = sourceListing, startNote = note)
    }

    /** Open an existing program for editing. */
    fun openEdit(p: ProgramView) {
        draft = ProgramDraft(editing = p, start = p.def, startNote = p.note)
    }

    fun closeEditor() {
        draft = null
    }

    /**
     * Save the draft: update the program being edited, or create a new one.
     */
    fun save(done: () -> Unit) {
        val current = draft ?: return
        // busy is set before the launch so the editor can block a second save.
        if (!current.ready) return
        current.busy = true
        current.error = null
        scope.launch {
            try {
                // A draft with a program being edited updates it in place by id; otherwise a new
                // program is created and appended.
                current.editing?.let { program ->
                    val updated = api().updateProgram(program.id, current.def, current.cleanNote)
                    library = library.map { if (it.id == updated.id) updated else it }
                    updated
                } ?: run {
                    val created = api().createProgram(current.def, current.sourceListing, current.cleanNote)
                    library = library + created
                    created
                }
                say(S.get(S.progSaved))
                // The draft closes only on success; on failure it stays open with its error.
                draft = null
                done()
            } catch (error: Throwable) {
                // The error is written to the draft captured at launch, not to whatever draft is
                // open now.
                current.error = words(error)
            } finally {
                current.busy = false
            }
        }
    }

    /**
     * Delete one custom program; on success it is removed from the local library.
     */
    fun delete(p: ProgramView) {
        // Only one delete may run at a time; calls made while one is pending are ignored.
        if (deleting != null) return
        deleting = p.id
        scope.launch {
            try {
                api().deleteProgram(p.id)
                library = library.filterNot { it.id == p.id }
                say(S.get(S.progDeleted))
            } catch (error: Throwable) {
                shout(words(error))
            } finally {
                deleting = null
            }
        }
    }

    // endregion

    // region Market

    fun loadMeta(force: Boolean = false) {
        // Only a successful fetch sets metaLoaded, so a failed fetch is retried on the next
        // unforced call.
        if (!metaLoaded || force) scope.launch {
            runCatching { api().progMarketMeta() }.onSuccess {
                meta = it
                metaLoaded = true
            }
        }
    }

    fun refreshMine(explicit: Boolean = false, pull: Boolean = false): Job = scope.launch {
        val block: suspend () -> Unit = {
            mine = api().progMarketMine()
            mineLoaded = true
        }
        if (explicit) {
            mineRefresher.run(pull, block)
            // An explicit refresh also forces meta to reload, so the publish quota is shown
            // alongside the fresh list.
            loadMeta(force = true)
        } else runCatching { block() }.onSuccess { mineRefresher.succeeded() }
    }

    /** Needs no server poll: it is in the library or it is not. */
    fun inLibrary(l: ProgramListing): Boolean =
        l.id in added || library.any { it.sourceListing == l.id }

    fun fromListing(l: ProgramListing): ProgramView? =
        library.firstOrNull { it.sourceListing == l.id }

    /**
     * Add a shared program to the library and bump its add count in the feed.
     */
    fun add(l: ProgramListing, then: ((ProgramView?) -> Unit)? = null) {
        // This ignores a listing that is already being added or already in the library.
        if (l.id in adding || inLibrary(l)) return
        adding += l.id
        scope.launch {
            try {
                val response = api().addProgramFromMarket(l.id)
                // Replace any copy with the same id.
                response.program?.let { saved -> library = library.filterNot { it.id == saved.id } + saved }
                // The id is recorded even when the response carries no program, so inLibrary stays
                // true and the listing cannot be added twice.
                added += l.id
                feed.update(l.id) { it.copy(adds = it.adds + 1) }
                say(S.get(S.progAdded))
                // Falls back to a library entry that came from this listing; the callback may
                // still receive null.
                then?.invoke(response.program ?: fromListing(l))
            } catch (error: Throwable) {
                // The listing is gone: drop it from the feed.
                if (error is ApiError && error.code == "no_listing") feed.remove(l.id)
                shout(words(error))
            } finally {
                adding -= l.id
            }
        }
    }

    fun openShare(p: ProgramView) {
        // The quota is refetched each time the share dialog opens.
        loadMeta(force = true)
        share = ProgramShareDraft(p)
    }

    fun closeShare() {
        share = null
    }

    fun submitShare() {
        val current = share ?: return
        // This ignores repeat submits while a publish is in flight.
        if (current.busy) return
        current.busy = true
        current.error = null
        scope.launch {
            try {
                val listing = api().publishProgram(current.program.id, current.note.trim())
                // The new listing goes first, and any earlier row with the same id is dropped so
                // the list never holds it twice.
                mine = listOf(listing) + mine.filterNot { it.id == listing.id }
                // The remaining quota is lowered locally and clamped, so a count already at 0
                // stays 0 rather than going to -1.
                meta = meta.copy(
                    publish = meta.publish.copy(remaining = (meta.publish.remaining - 1).coerceAtLeast(0)),
                )
                share = null
                say(S.get(S.progShareSubmitted))
            } catch (error: Throwable) {
                current.error = words(error)
                // Mirror the quota state the error reports.
                when ((error as? ApiError)?.code) {
                    "daily_limit" -> meta = meta.copy(publish = meta.publish.copy(remaining = 0))
                    "publish_suspended" -> meta = meta.copy(publish = meta.publish.copy(suspended = true))
                    else -> Unit
                }
            } finally {
                current.busy = false
            }
        }
    }

    fun report(l: ProgramListing, reason: String, note: String) {
        if (reportBusy) return
        reportBusy = true
        scope.launch {
            try {
                // The note is trimmed and cut to 200 characters, and a blank note is sent as null.
                val trimmed = note.trim().take(NOTE_MAX)
                api().reportProgram(l.id, reason, trimmed.ifBlank { null })
                reporting = null
                say(S.get(S.reportThanks))
            } catch (error: Throwable) {
                shout(words(error))
            } finally {
                reportBusy = false
            }
        }
    }

    /**
     * Withdraw one of your own published shares; on success the row is marked
     * withdrawn locally and dropped from the feed.
     */
    fun withdraw(l: ProgramListing) {
        if (withdrawBusy != null) return
        withdrawBusy = l.id
        scope.launch {
            try {
                api().withdrawProgram(l.id)
                // The row is kept and marked withdrawn rather than removed from your shares.
                mine = mine.map { if (it.id == l.id) it.copy(status = "withdrawn") else it }
                feed.remove(l.id)
                say(S.get(S.withdrawn))
            } catch (error: Throwable) {
                shout(words(error))
                // Nothing active to withdraw: reload your shares.
                if ((error as? ApiError)?.code == "not_active") refreshMine()
            } finally {
                withdrawBusy = null
            }
        }
    }

    // endregion

    fun reset() {
        // limit returns to the same 30 it starts with.
        library = emptyList(); loaded = false; limit = 30; refresher.status = RefreshStatus.Idle; refresher.fetchedAtMs = 0L
        draft = null; share = null; reporting = null; dialog = null
        feed.reset()
        mine = emptyList(); mineLoaded = false; meta = ProgMarketMeta(); metaLoaded = false
        adding = emptySet(); added = emptySet(); tab = ProgMarketTab.LIBRARY
    }
}
