package cn.britevia.frostflare

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlin.math.abs

/** The whole app model. */
internal class AppState(internal val scope: CoroutineScope) {

    /** Background library refresh; a quiet fetch that succeeds reports to it. */
    private val libraryRefresh = Refresher()

    /** Loads the picture library, then any thumbnails still missing. */
    internal suspend fun fetchLibrary(quiet: Boolean = true) {
        library = api().library()
        libraryLoaded = true
        // Only quiet fetches report success to the background refresher.
        if (quiet) libraryRefresh.succeeded()
        loadMissingThumbs()
    }

    /** Fetches only the thumbnails not loaded yet, at most four at a time. */
    private suspend fun loadMissingThumbs() {
        // Ids already in thumbs are skipped, so repeated refreshes fetch only new pictures.
        val todo = library.images.map { it.id }.filter { it !in thumbs }
        if (todo.isEmpty()) return
        val gate = Semaphore(4)
        // Returns only after every launched fetch has finished.
        coroutineScope {
            for (id in todo) launch {
                // Each fetch is wrapped so one failed thumbnail neither cancels its siblings nor
                // aborts the refresh; a failed id stays out of thumbs and is tried again on the
                // next fetch.
                gate.withPermit { runCatching { api().thumbnail(id) }.getOrNull()?.let { thumbs[id] = it } }
            }
        }
    }

    /** The default name for a new picture, chosen against the names already in the library. */
    fun defaultNameFor(animated: Boolean): String =
        defaultPictureName(library.images.map { it.name }, animated)

    internal fun renamedLocally(id: String, name: String) {
        library = library.copy(images = library.images.map { if (it.id == id) it.copy(name = name) else it })
        // The preview is updated only when it shows the renamed picture.
        preview?.let { if (it.id == id) preview = it.copy(name = name) }
    }

    /** Renames a picture on the coaster and in the local library. */
    fun renamePicture(img: LibraryImage, name: String) = scope.launch {
        try {
            val renamed = api().renameImage(img.id, name)
            // The local copy takes the name the coaster returned, not the one passed in.
            renamedLocally(img.id, renamed.name)
            // Cleared only on success; on failure the rename state and draft stay as they were.
            renaming = null
            renameDraft = ""
        } catch (e: Throwable) { fail(e) }
    }

    // ── Picture select: pick → arrange → make ──

    /** Picks pictures and lays them out side by side, one per column, then opens the crop page. */
    fun pickPicture() = scope.launch {
        // Checked before the picker opens, so a full library never reaches decoding.
        if (!libraryHasRoom()) return@launch
        val srcs = pickAndDecodeMany() ?: return@launch
        framing = layersFor(srcs)
        framingSel = 0
        route = Route.CROP
    }

    /** One layer per source, each covering its panel; several are split into columns. */
    private fun layersFor(srcs: List<Frames>): List<Layer> =
        srcs.map { Layer(it, image = 0, place = Placement.cover(it.w, it.h)) }
            .let { if (it.size > 1) Arrange.apply(it, Arrange.columns(it.size)) else it }

    /** Adds more pictures to the current selection. Coming from a single picture the panels are
     *  split into columns again; otherwise the new ones are added as they are. */
    fun addFramingPicture() = scope.launch {
        val srcs = pickAndDecodeMany() ?: return@launch
        val before = framing.size
        var next = framing + srcs.map { Layer(it, image = 0, place = Placement.cover(it.w, it.h, halfPanel())) }
        if (before <= 1) next = Arrange.apply(next, Arrange.columns(next.size))  // from one: split again; from 2+: keep
        framing = next
        framingSel = framing.lastIndex
    }

    /** Where a picture added to an existing selection starts out. */
    private fun halfPanel(): Placement =
        Placement(140f, 42.5f, 280f, 85f)

    /** Pick up to [max] pictures and decode each on the worker pool. Returns null on cancel / all
     *  pictures unreadable, and reports an error when only some survive. */
    private suspend fun pickAndDecodeMany(max: Int = 8): List<Frames>? {
        val picked = pickImages(max)
        // An empty pick is a cancel: null with no error shown.
        if (picked.isEmpty()) return null
        pictureBusy = S.picDecoding
        val srcs = withContext(Dispatchers.Default) { picked.decodeFrames() }
        pictureBusy = null
        if (srcs.isEmpty()) { setError(S.get(S.picUnreadable)); return null }
        // Some pictures survived, so the error is shown but they are still used.
        if (srcs.size < picked.size) setError(S.get(S.picSomeUnreadable))
        return srcs
    }

    /** Whether the library can take another picture; shows an error when it is full. */
    private fun libraryHasRoom(): Boolean =
        (library.images.size < library.max).also {
            if (!it) setError(S.get(S.libraryFull))
        }

    /** Applies [f] to the placement of layer [i], clamped to its source size. */
    fun moveLayer(i: Int, f: Placement.() -> Placement) {
        // An out-of-range index is ignored.
        val l = framing.getOrNull(i) ?: return
        framing = framing.toMutableList().apply {
            this[i] = l.copy(place = l.place.f().clamp(l.src.w, l.src.h))
        }
    }

    /** Scales layer [i] to cover its panel. */
    fun fillPanel(i: Int) = setPlace(i) { Placement.cover(src.w, src.h) }

    /** Shows the whole image of layer [i], with no cropping. */
    fun fitPanel(i: Int) = setPlace(i) { Placement.fit(src.w, src.h) }

    /** Switches layer [i] between showing the whole image and covering its panel. */
    fun toggleFit(i: Int) {
        val l = framing.getOrNull(i) ?: return
        val whole = Placement.fit(l.src.w, l.src.h)
        // A tolerance of one unit counts a nearly-whole placement as whole, since clamping can
        // shift it slightly.
        val onWhole = abs(l.place.w - whole.w) < 1f && abs(l.place.h - whole.h) < 1f
        if (onWhole) fillPanel(i) else fitPanel(i)
    }

    private fun setPlace(i: Int, f: Layer.() -> Placement) {
        val l = framing.getOrNull(i) ?: return
        framing = framing.toMutableList().apply {
            this[i] = l.copy(place = l.f().clamp(l.src.w, l.src.h))
        }
    }

    /** Re-lays every image into `cells`, each clamped to its source. */
    fun arrange(cells: List<Placement>) {
        framing = Arrange.apply(framing, cells).map { it.copy(place = it.place.clamp(it.src.w, it.src.h)) }
    }

    /** Removes layer [i] unless it is the only one; [framingSel] is kept in range. */
    fun removeLayer(i: Int) {
        // The last layer is never removed, so framing stays non-empty here.
        if (framing.size <= 1) return
        framing = framing.filterIndexed { j, _ -> j != i }
        framingSel = framingSel.coerceAtMost(framing.lastIndex)
    }

    fun cancelFraming() { framing = emptyList(); route = Route.LIBRARY }

    /** Composes the framed layers into one coaster picture, then opens the overlay for the new picture. */
    fun confirmFraming() = scope.launch {
        // An empty selection does nothing.
        val fr = framing.takeIf { it.isNotEmpty() } ?: return@launch
        setError(null)
        notice = null
        try {
            // Cleared in finally, so the busy label goes away on success, size error or any other
            // failure.
            pictureBusy = S.picCompressing
            val jpg = withContext(Dispatchers.Default) { fr.buildCoaster() }
            // An oversize result is rethrown as TooBig so the catch below shows the size error
            // instead of the generic failure path.
            if (!jpg.fitsCoaster) throw CoasterImage.TooBig(jpg.bytes.size)
            openOverlayForNew(jpg)
        } catch (_: CoasterImage.TooBig) {
            setError(S.get(S.picTooBig))
        } catch (e: Throwable) {
            fail(e)
        } finally { pictureBusy = null }
    }

    /** Opens the GIF maker on an empty board. */
    fun openGifMaker() {
        gifFrames = emptyList(); setError(null); notice = null
        route = Route.GIF
    }
}
