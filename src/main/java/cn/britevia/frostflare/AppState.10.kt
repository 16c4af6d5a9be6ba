package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AppState(private val scope: CoroutineScope) {
    // The route the overlay returns to when it closes.
    private var overlayFrom: Route = Route.LIBRARY

    // Work running for the open overlay; cancelled when the overlay closes.
    private var overlayJob: Job? = null
    var firmware by mutableStateOf<FwRelease?>(null)
        private set
    var firmwareBusy by mutableStateOf(false)
        private set

    // The image the preview window shows.
    var preview by mutableStateOf<LibraryImage?>(null)
        private set
    var previewLayoutOnly by mutableStateOf(false)
        private set
    var picPending by mutableStateOf<LibraryImage?>(null)
        internal set
    var picUnconfirmed by mutableStateOf(false)
        internal set
    var previewForDevice by mutableStateOf(false)
        private set

    // The frames the preview shows.
    var previewFrames by mutableStateOf<List<ImageBitmap>>(emptyList())
        private set

    // Per-frame delays, parallel to [previewFrames].
    var previewDelays by mutableStateOf<List<Int>>(emptyList())
        private set
    var previewLoading by mutableStateOf(false)
        private set

    var customLayout by mutableStateOf(CustomLayout())

    var previewWeather by mutableStateOf<WeatherBrief?>(null)
        private set
    private var previewWeatherLoading by mutableStateOf(false)

    sealed interface OverlayFor {
        class Image(val img: LibraryImage) : OverlayFor
        class New(val built: CoasterImage.Result) : OverlayFor
        class Listing(val listing: MarketListing) : OverlayFor
    }

    enum class WeatherPreview {
        LIVE,
        LOADING,
        NO_COASTER,
        NO_CITY,
        UNAVAILABLE,
    }

    fun closeOverlay() {
        overlayJob?.cancel()
        overlayFor = null
        setOverlayFrames(emptyList())
        setOverlayDelays(emptyList())
        setOverlayNaming(false)
        setRoute(overlayFrom)
    }

    fun saveOverlay(name: String? = null): Job = scope.launch {
        val o = overlayFor ?: return@launch
        val l = overlayLayout
        // A new image needs a name before it is uploaded; ask for one and wait for the caller to pass it.
        if (o is OverlayFor.New && name == null) {
            setOverlayNaming(true)
            return@launch
        }
        setOverlayNaming(false)
        setError(null)
        try {
            when (o) {
                is OverlayFor.New -> {
                    uploadToLibrary(o.built, name, l)
                    setFraming(emptyList())
                    setGifFrames(emptyList())
                    // Closing the overlay lands on the library's own tab, where the new image is listed.
                    overlayFrom = Route.LIBRARY
                    setGalleryTab(GalleryTab.MINE)
                }
                is OverlayFor.Image -> {
                    setPictureBusy(S.picSaving)
                    val updated = api().setImageOverlay(o.img.id, l)
                    setLibrary(
                        library.copy(
                            images = library.images.map { image ->
                                if (image.id == updated.id) updated else image
                            },
                        ),
                    )
                    // Keeps an open preview in step with the saved image.
                    if (preview?.id == updated.id) preview = updated
                    setNotice(S.get(S.overlaySaved))
                }
                is OverlayFor.Listing -> {
                    setPictureBusy(S.picSaving)
                    // The store is read before the request, so the result goes to the store that
                    // was present when saving began.
                    val store = market
                    val updated = api().setListingOverlay(o.listing.id, l)
                    store.replaceMine(updated)
                    setNotice(S.get(S.overlaySaved))
                }
            }
            // The overlay closes only after a successful save; on any failure it stays open with
            // its layout, and the busy marker is still cleared in finally.
            closeOverlay()
        } catch (_: CoasterImage.TooBig) {
            setError(S.get(S.picTooBig))
        } catch (t: Throwable) {
            fail(t)
        } finally {
            setPictureBusy(null)
        }
    }

    fun loadFirmware(): Job = scope.launch {
        // Any failure leaves firmware null rather than showing an error.
        firmware = try {
            api().firmwareLatest()
        } catch (_: Throwable) {
            null
        }
    }

    fun updateFirmware(): Job = scope.launch {
        // Does nothing without a selected device.
        val id = selected ?: return@launch
        setError(null); setNotice(null)
        firmwareBusy = true
        try {
            val result = api().updateFirmware(id)
            setNotice(S.get(if (result.online) S.fwSent else S.fwOffline))
        } catch (e: ApiError) {
            // An "up_to_date" error is shown as a notice, not as a failure.
            if (e.code == "up_to_date") setNotice(S.get(S.fwUpToDate)) else fail(e)
        } catch (t: Throwable) {
            fail(t)
        } finally {
            firmwareBusy = false
        }
    }

    val weatherPreview: WeatherPreview
        get() {
            val device = device
            return when {
                // Live weather wins even while a reload is running; the remaining states are
                // checked in order, so a missing coaster is reported before a missing city.
                previewWeather?.now != null -> WeatherPreview.LIVE
                previewWeatherLoading -> WeatherPreview.LOADING
                device == null -> WeatherPreview.NO_COASTER
                // Only the part of the city before any '@' counts, so a value like "@x" is treated
                // as no city.
                device.city?.substringBefore('@').isNullOrBlank() -> WeatherPreview.NO_CITY
                else -> WeatherPreview.UNAVAILABLE
            }
        }

}
