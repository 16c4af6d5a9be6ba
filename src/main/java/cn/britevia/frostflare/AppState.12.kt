package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppState {
    private var settingsReturn: Route? = null
    internal val scope: CoroutineScope
    private val market: MarketStore

    fun deletePicture(img: LibraryImage) = scope.launch {
        runCatching {
            api().deleteImage(img.id)
            // Local thumbnails and the library list change only after the server delete succeeds.
            thumbs = thumbs - img.id
            library = library.copy(images = library.images.filter { it.id != img.id })
        }.onFailure { fail(it) }
    }

    /* ---------- 改名 ---------- */
    fun rename(name: String) = scope.launch {
        val sn = selected ?: return@launch
        busy = "rename"
        error = null
        try {
            api().rename(sn, name)
            devices = api().devices()
            notice = S.get(S.savedName).replace("%s", name)
        } catch (t: Throwable) { fail(t) } finally { busy = null }
    }

    /* ---------- 设地点（搜索 → 应用）---------- */

    var places: List<Place>? by mutableStateOf<List<Place>?>(null)
        internal set
    var placesQuery: String by mutableStateOf("")

    fun searchPlaces(q: String) = scope.launch {
        val query = q.trim()
        // Queries under two characters after trimming give an empty list without calling the API.
        if (query.length < 2) { places = listOf(); return@launch }
        // Null means a search is in progress, unlike an empty list, which means no results.
        places = null
        try { places = api().searchPlaces(query) } catch (t: Throwable) { fail(t) }
    }
    fun clearPlaces() { places = null; placesQuery = "" }
    fun setPlace(p: Place) = scope.launch {
        val sn = selected ?: return@launch
        busy = "place"
        error = null
        try {
            api().setPlace(sn, p)
            devices = api().devices()
            places = null
            notice = S.get(S.savedCity).replace("%s", p.name + if (p.admin.isNotBlank()) "（${p.admin}）" else "")
            // DEVICES 路由版回原跳转；DeviceSettings 内联版不自动跳走（等用户显式动作）
            if (settingsReturn != null) leaveDeviceSettings()
        } catch (t: Throwable) { fail(t) } finally { busy = null }
    }

    /* ---------- 校时 ---------- */
    fun setTime(ms: Long) = control("clock", S.clockSetSent) { api, sn -> api.setTime(sn, ms) }

    /* ---------- mall：列表详情路由切换 ---------- */
    var listingBack: Route by mutableStateOf(Route.LIBRARY)  // 详情返回到发起入口
        private set

    fun openListing(l: MarketListing) {
        market.detail = l
        // The detail page goes back to the picker only when opened from it; from any other route
        // it goes back to the library.
        listingBack = if (route == Route.PICK) Route.PICK else Route.LIBRARY
        route = Route.LISTING
    }

    fun closeListing() {
        route = listingBack
        market.detail = null
    }

    /* ---------- 选图 ---------- */
    var pickTab: PickTab by mutableStateOf(PickTab.MINE)
    fun openPicturePicker() { pickTab = PickTab.MINE; route = Route.PICK }

    /** 选图页「广场」点某条 → 下载到本地后直接叠加配图预览。 */
    fun useFromMarket(l: MarketListing) {
        market.add(l) { img ->
            val got = img ?: library.images.firstOrNull { it.marketId == l.id } ?: return@add
            // The download callback can arrive after the user has left the picker or listing
            // screen, so the preview only opens while still on one of those routes.
            if (route != Route.PICK && route != Route.LISTING) return@add
            val d = device
            if (d != null && d.online && pictureBusy == null) openPreview(got, true)
        }
    }

    /* ---------- 解绑 ---------- */
    fun unbind() = scope.launch {
        val sn = selected ?: return@launch
        try {
            api().unbind(sn)
            selected = null
            route = Route.DEVICES
            devices = api().devices()
            notice = S.get(S.removed)
        } catch (t: Throwable) { fail(t) }
    }

    interface OverlayFor {
        class Image(val img: LibraryImage) : OverlayFor

        class Listing(val listing: MarketListing) : OverlayFor

        class New(val built: CoasterImage.Result) : OverlayFor
    }

    private data class PendingCountdown(val sn: String, val c: Countdown, val atMs: Long)

    enum class WeatherPreview {
        LIVE,
        LOADING,
        NO_COASTER,
        NO_CITY,
        UNAVAILABLE,
    }

}
