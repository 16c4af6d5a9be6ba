package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppState {
    private var overlayJob: Job? = null
    internal val scope: CoroutineScope = MainScope()
    private val libraryRefresh = Refresher()
    private val market = MarketStore()

    var overlayFor by mutableStateOf<OverlayFor?>(null)
        private set

    var overlayLayout by mutableStateOf(CustomLayout.forPicture(null))

    var overlayFrames by mutableStateOf<List<ImageBitmap>>(emptyList())
        private set

    var overlayDelays by mutableStateOf<List<Int>>(emptyList())
        private set

    var overlayFallback by mutableStateOf<ImageBitmap?>(null)
        private set

    var overlayNaming by mutableStateOf(false)

    // The route the overlay was opened from.
    private lateinit var overlayFrom: Route

    sealed interface OverlayFor {
        class Image(val img: LibraryImage) : OverlayFor
        class Listing(val listing: MarketListing) : OverlayFor
        class New(val built: CoasterImage.Result) : OverlayFor
    }

    fun toggleGifFrame(id: String) {
        gifFrames = if (id in gifFrames) {
            gifFrames - id
        } else if (gifFrames.size >= 64) {
            gifFrames
        } else {
            gifFrames + id
        }
    }

    fun moveGifFrame(from: Int, to: Int) {
        if (from !in gifFrames.indices || to !in gifFrames.indices) return
        gifFrames = gifFrames.toMutableList().apply {
            // The removal happens first, so to indexes the shortened list: moving 0 to 2 in [a, b,
            // c] gives [b, c, a].
            add(to, removeAt(from))
        }
    }

    fun buildGif() = scope.launch {
        if (gifFrames.size < 2) {
            error = S.get(S.gifNeedTwo)
            return@launch
        }
        if (!libraryHasRoom()) return@launch
        error = null
        notice = null
        try {
            pictureBusy = S.picDownloading
            // Frames are fetched one after another, in selection order.
            val frames = gifFrames.map { id -> api().image(id) }
            pictureBusy = S.picCompressing
            val built = withContext(Dispatchers.Default) {
                buildCoasterGif(frames, this@AppState)
            }
            // Thrown here so the catch below shows the size message instead of the generic
            // failure.
            if (!built.fitsCoaster) throw CoasterImage.TooBig(built.bytes.size)
            openOverlayForNew(built)
        } catch (_: CoasterImage.TooBig) {
            error = S.get(S.picTooBig)
        } catch (failure: Throwable) {
            fail(failure)
        } finally {
            pictureBusy = null
        }
    }

    @Throws(ApiError::class)
    private suspend fun uploadToLibrary(result: CoasterImage.Result, name: String?, layout: CustomLayout) {
        pictureBusy = S.picUploading
        val uploaded = api().uploadImage(result.bytes, result.animated, name?.cleanName())
        // A failed overlay save keeps the uploaded image; a failed thumbnail is skipped.
        val saved = runCatching { api().setImageOverlay(uploaded.id, layout) }.getOrElse { uploaded }
        runCatching { jpegToImageBitmap(api().thumbnail(saved.id)) }
            .getOrNull()
            ?.let { bitmap -> thumbs = thumbs + (saved.id to bitmap) }
        library = api().library()
        libraryRefresh.succeeded()
        notice = S.get(S.pictureAdded)
    }

    private fun openOverlay(target: OverlayFor, layout: CustomLayout, fallback: ImageBitmap?) {
        // Cancels any decode still running, so frames from a previous target cannot land on the
        // newly opened one.
        overlayJob?.cancel()
        overlayFor = target
        overlayLayout = layout
        overlayFallback = fallback
        // Frames are cleared so the previous target's frames are not shown while the new ones
        // decode.
        overlayFrames = emptyList()
        overlayDelays = emptyList()
        overlayNaming = false
        error = null
        // Only a route other than the overlay is recorded, so reopening the overlay from itself
        // still returns to where the user first came from.
        if (route != Route.OVERLAY) overlayFrom = route
        previewWeather = null
        loadPreviewWeather(true)
        route = Route.OVERLAY
    }

    // Frames are decoded off the main thread; failures leave the frame lists empty.
    private fun loadOverlayFrames(bytes: suspend () -> ByteArray) {
        overlayJob = scope.launch {
            try {
                val decoded = withContext(Dispatchers.Default) { decodeOverlayFrames(bytes) }
                overlayFrames = decoded.first
                overlayDelays = decoded.second
            } catch (_: Throwable) {
            }
        }
    }

    private fun openOverlayForNew(result: CoasterImage.Result) {
        val picture = OverlayFor.New(result)
        openOverlay(picture, CustomLayout.forPicture(null), null)
        loadOverlayFrames { result.bytes }
    }

    fun openOverlayForImage(img: LibraryImage) {
        openOverlay(OverlayFor.Image(img), img.layout, thumbs[img.id])
        loadOverlayFrames { api().image(img.id) }
    }

    fun openOverlayForListing(l: MarketListing) {
        // Listings load no frames; only the cached market thumbnail, if any, is shown.
        openOverlay(OverlayFor.Listing(l), l.layout, market.thumbs[l.id])
    }

}
