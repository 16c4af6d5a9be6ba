package cn.britevia.frostflare

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Stable
class AppState(
    private val prefs: Prefs,
    private val scope: CoroutineScope,
) {
    var route by mutableStateOf(Route.DEVICES)

    var devices by mutableStateOf<List<Device>?>(null)
        private set

    var device by mutableStateOf<Device?>(null)
        private set

    var error by mutableStateOf<String?>(null)
    var notice by mutableStateOf<String?>(null)

    var drawing by mutableStateOf<List<Stroke>>(emptyList())
        private set

    var picSearch by mutableStateOf("")
    var picResults by mutableStateOf<List<Place>>(emptyList())
        private set

    var preview by mutableStateOf<LibraryImage?>(null)
        private set
    private var previewFrom: Route = Route.DEVICE
    var pictureEdit by mutableStateOf(false)
        private set
    private val loadingDelegate = mutableStateOf<Str?>(null)
    val loading by loadingDelegate
    private val pictureBusyDelegate = mutableStateOf<Str?>(null)
    var pictureBusy by pictureBusyDelegate
        private set
    private val picPendingDelegate = mutableStateOf<LibraryImage?>(null)
    var picPending by picPendingDelegate
        internal set
    private val picUnconfirmedDelegate = mutableStateOf(false)
    var picUnconfirmed by picUnconfirmedDelegate
        internal set
    private var picJob: Job? = null

    /**
     * Every editor change saves the drawing and the current EPD id; the lambda reads editorState
     * when it runs, so it always stores the live state's id.
     */
    var editorState by mutableStateOf(
        CanvasEditorState(onChange = {
            prefs.put(DRAWING_KEY, it.encode())
            prefs.put(EPD_KEY, editorState.epd.id)
        })
    )
        private set
    var previewFrames by mutableStateOf<List<ImageBitmap>>(emptyList())
        private set
    var previewDelays by mutableStateOf<List<Int>>(emptyList())
        private set
    var previewLoading by mutableStateOf(false)
        private set
    private var previewJob: Job? = null

    var customLayout by mutableStateOf(CustomLayout())
    var settingsEdit by mutableStateOf<String?>(null)
    private var settingsReturn: Route? = null
    var sending by mutableStateOf(false)
        private set
    var previewWeather by mutableStateOf<WeatherBrief?>(null)
        private set
    var previewWeatherLoading by mutableStateOf(false)
        private set

    var deviceApps by mutableStateOf<List<String>?>(null)
        private set
    var appsUpdatedAt by mutableStateOf<Long>(0L)
        private set
    var busyApp by mutableStateOf<String?>(null)
        private set

    private var reapplyJob: Job? = null

    private var browseFor: Route? by mutableStateOf(null)
    var previewForDevice by mutableStateOf(true)
        private set
    val selected get() = device?.sn
    val editDrawing: Boolean get() = pictureEdit && preview == null

    var bootstrapped = false
    private var poll: Job? = null
    private var picPoll: Job? = null
    private var geocodeJob: Job? = null
    private var geocodeSig: String? = null
    private var restored = false

    fun openPreview(img: LibraryImage, forDevice: Boolean) {
        preview = img
        previewForDevice = forDevice
        previewLayoutOnly = false
        // The return route is kept only when entering from another screen, so opening a second
        // picture from the preview still goes back to where the first was opened.
        if (route != Route.PICTURE) {
            previewFrom = route
        }
        previewFrames = emptyList()
        previewDelays = emptyList()
        previewWeather = null
        if (forDevice) {
            customLayout = img.layout
        }
        route = Route.PICTURE
        loadPreviewImage(img)
        loadPreviewWeather(forDevice)
    }

    // Previews only the saved custom layout, over the picture last sent to the selected device.
    fun openLayoutOnly() {
        // With no device selected, or no earlier picture in the library, the image is null and
        // only the layout is previewed, with no frames.
        val last = selected?.let { prefs.get("lastpic.$it", "") } ?: ""
        val image = library.images.firstOrNull { it.id == last }
        preview = image
        previewForDevice = true
        previewLayoutOnly = true
        if (route != Route.PICTURE) {
            previewFrom = route
        }
        previewFrames = emptyList()
        previewDelays = emptyList()
        previewWeather = null
        customLayout = savedLayout()
        route = Route.PICTURE
        // Cancelled here because loadPreviewImage, which also cancels, is skipped when there is no
        // image.
        previewJob?.cancel()
        if (image != null) {
            loadPreviewImage(image)
        }
        loadPreviewWeather(true)
    }

    private fun savedLayout(): CustomLayout {
        val sn = selected ?: return CustomLayout().resolved(false)
        return CustomLayout.decode(prefs.get("custom.$sn", ""))
            .resolved(prefs.get("lastpic.$sn", "").isNotBlank())
    }

    private fun loadPreviewImage(img: LibraryImage) {
        previewJob?.cancel()
        previewJob = scope.launch {
            previewLoading = true
            try {
                val bytes = api().image(img.id)
                val (frames, delays) = withContext(Dispatchers.Default) { decodeFrames(bytes) }
                // Ignore the result if another picture was opened meanwhile.
                if (preview?.id == img.id) {
                    previewFrames = frames
                    previewDelays = delays
                }
            } catch (e: Throwable) {
                // A failed load leaves the preview without frames.
            } finally {
                previewLoading = false
            }
        }
    }

    private fun loadPreviewWeather(forDevice: Boolean) {
        if (!forDevice) return
        // Only the part of the city before '@' is used; with no city, no weather is loaded and the
        // loading flag stays unset.
        val city = device?.city?.substringBefore('@')?.takeIf { it.isNotBlank() } ?: return
        previewWeatherLoading = true
        scope.launch {
            try {
                previewWeather = api().weatherNow(city)
            } finally {
                previewWeatherLoading = false
            }
        }
    }

    fun openDeviceSettings() {
        settingsReturn = null
        settingsEdit = null
        route = Route.DEVICE_SETTINGS
    }

    fun openCitySettings() {
        // The current route is kept so that leaving settings returns here and reloads the weather
        // for the possibly changed city.
        settingsReturn = route
        settingsEdit = "city"
        clearPlaces()
        route = Route.DEVICE_SETTINGS
    }

    fun leaveDeviceSettings() {
        clearPlaces()
        settingsEdit = null
        val back = settingsReturn
        settingsReturn = null
        if (back != null) {
            route = back
            previewWeather = null
            loadPreviewWeather(true)
        } else {
            route = Route.DEVICE
        }
    }

    fun closePreview(sent: Boolean = false) {
        previewJob?.cancel()
        preview = null
        previewLayoutOnly = false
        previewFrames = emptyList()
        previewDelays = emptyList()
        // After a device preview is sent, the device screen is shown; otherwise the preview
        // returns to the screen it was opened from.
        route = if (sent && previewForDevice) Route.DEVICE else previewFrom
    }

    fun sendPreview(): Job = scope.launch {
        val sn = selected ?: return@launch
        // Layout and image are captured before any network call, so later edits do not change what
        // is sent.
        val layout = customLayout
        val image = if (previewLayoutOnly) null else (preview ?: return@launch)
        error = null
        pictureBusy = S.picSending
        try {
            api().setCustomLayout(sn, layout)
            // The layout is stored only after the device accepted it, so a failed send keeps the
            // previous saved layout.
            prefs.put("custom.$sn", layout.encode())
            if (image == null) {
                notice = S.get(S.customStyleSent)
                closePreview(true)
                return@launch
            }
            val result = api().setBackground(sn, image.id)
            // Recorded as the last picture for this device, which openLayoutOnly and savedLayout
            // read back.
            prefs.put("lastpic.$sn", image.id)
            closePreview(true)
            // A transferred picture must still be confirmed by the device; otherwise it is already
            // shown.
            if (result.transferred) {
                confirmPicture(sn, image)
            } else {
                notice = S.get(S.picShown)
            }
        } catch (e: Throwable) {
            fail(e)
        } finally {
            pictureBusy = null
        }
    }

    fun resendPicture(): Job = scope.launch {
        val sn = selected ?: return@launch
        val image = picPending ?: return@launch
        error = null
        pictureBusy = S.picSending
        try {
            if (api().setBackground(sn, image.id).transferred) {
                confirmPicture(sn, image)
            } else {
                // Nothing was transferred, so there is nothing left to confirm.
                picPending = null
                notice = S.get(S.picShown)
            }
        } catch (e: Throwable) {
            fail(e)
        } finally {
            pictureBusy = null
        }
    }

    private fun confirmPicture(sn: String, img: LibraryImage) {
        // Only one confirmation wait runs at a time; a newer picture replaces the older wait.
        picJob?.cancel()
        picPending = img
        picUnconfirmed = false
        notice = S.get(S.picConfirming)
        picJob = scope.launch {
            awaitPictureConfirmed(sn, img)
        }
    }

    fun deletePreviewed() {
        preview?.let { deletePicture(it) }
        // Closing also cancels any frame load still running for the deleted picture.
        closePreview()
    }
}
