package cn.britevia.frostflare

import kotlinx.coroutines.delay

/**
 * Polls the device list every 3 s until the device reports our image as shown,
 * or [picDelivery] gives up and calls it unconfirmed.
 *
 * Any transport failure just keeps waiting.
 */
internal suspend fun AppState.awaitPictureShown(img: LibraryImage, sn: String) {
    val t0 = nowMs()
    while (true) {
        // The wait comes first, so the earliest poll is 3 s after start.
        delay(PIC_POLL_MS)
        val devices = try {
            api().devices()
        } catch (e: Throwable) {
            null // transient — keep waiting, never flip to `failed` / error UI
        }
        val pic = devices?.let { list ->
            this.devices = list
            list.find { it.sn == sn }?.state?.pic
        }
        // pic is null when the fetch failed or the device is missing; elapsed time lets
        // picDelivery decide when to stop.
        when (picDelivery(img.bytes, pic, nowMs() - t0)) {
            PicDelivery.SHOWN -> {
                picPending = null
                notice = S.get(S.picShown)
                return
            }
            PicDelivery.UNCONFIRMED -> {
                picUnconfirmed = true
                notice = S.get(S.picUnconfirmed)
                return
            }
            PicDelivery.WAITING -> Unit
        }
    }
}
