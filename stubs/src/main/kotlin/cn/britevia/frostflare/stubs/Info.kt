// Stands in for the server's look-ups and downloads: weather, place search, symbol search and
// quotes, watchlists, Quant (403 for accounts without it), the app release whose APK bytes it
// serves (Range/206/416) and the latest coaster firmware. Look-ups answer from the small data
// files in resources/stubs/ (weather.json, places.json, symbols.json).
package cn.britevia.frostflare.stubs

import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

internal class Release(val versionCode: Int, val versionName: String, val apk: ByteArray, val notes: String, val minSupported: Int) {
    val sha256: String = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
}

internal class Firmware(val version: String, val size: Long, val notes: String)

/** Stand-in APK bytes for [versionCode] (a zip signature, then 256 KiB of seeded filler). */
internal fun fakeApk(versionCode: Int): ByteArray =
    Random(versionCode).nextBytes(262_144).also { byteArrayOf(0x50, 0x4B, 3, 4).copyInto(it) }

/** The data files the look-ups answer from. */
internal class Data {
    private fun load(name: String): List<JsonObject> =
        (Json.parseToJsonElement(Data::class.java.getResource("/stubs/$name")!!.readText()) as JsonArray).map { it as JsonObject }
    val weather = load("weather.json")
    val places = load("places.json")
    val symbols = load("symbols.json")
}

private fun JsonObject.names(): List<String> =
    listOfNotNull(str("name"), str("city"), str("admin")) + ((this["aliases"] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList())

internal fun FakeServer.watchItem(symbol: String): JsonObject {
    val s = data.symbols.firstOrNull { it.str("symbol") == symbol } ?: return obj("symbol" to symbol)
    return obj("symbol" to symbol, "name" to s.str("name"), "market" to s.str("market"), "price" to s.dbl("price"),
        "changePct" to s.dbl("changePct"))
}

/** The DeviceWatchlist answer for [a] with [hidden] symbols. */
internal fun FakeServer.watchlist(a: Account, hidden: List<String>): JsonObject {
    val items = a.watch.map(::watchItem)
    return obj("symbols" to a.watch, "items" to items, "quotesUnavailable" to items.any { it["price"] == null }, "hidden" to hidden)
}

/** The `[str]` array under [key], or 400 malformed. */
internal fun Call.strings(key: String): List<String> =
    (json[key] as? JsonArray)?.map { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content ?: throw Fail(400, "malformed") }
        ?: throw Fail(400, "malformed")

internal fun FakeServer.infoRoutes() {
    fun Call.quantAccount(): Account = account.takeIf { it.quant } ?: throw Fail(403, "no_quant")

    on("GET", "/ff/weather") {
        account
        val city = query["city"]?.substringBefore('@')?.trim().orEmpty()
        val w = data.weather.firstOrNull { w -> w.names().any { it.equals(city, ignoreCase = true) } } ?: throw Fail(404, "no_city")
        obj("city" to w.str("city"), "now" to obj("t" to w.int("t"), "wx" to w.int("wx")),
            "sunrise" to w.int("sunrise"), "sunset" to w.int("sunset"))
    }
    on("GET", "/ff/geo/search") {
        account
        val q = query["q"]?.trim().orEmpty()
        if (q.isEmpty() || codePoints(q) > 40) throw Fail(400, "bad_query")
        obj("places" to data.places.filter { p -> p.names().any { it.contains(q, ignoreCase = true) } }.take(10).map {
            obj("name" to it.str("name"), "admin" to it.str("admin"), "lat" to it.dbl("lat"), "lon" to it.dbl("lon"))
        })
    }
    on("GET", "/ff/symbols/search") {
        account
        val q = query["q"]?.trim().orEmpty()
        if (q.isEmpty() || codePoints(q) > 40) throw Fail(400, "bad_query")
        obj("items" to data.symbols.filter {
            it.str("symbol")!!.startsWith(q, ignoreCase = true) || it.str("name")!!.contains(q, ignoreCase = true)
        }.take(20).map { obj("symbol" to it.str("symbol"), "name" to it.str("name"), "market" to it.str("market")) })
    }
    on("GET", "/ff/watchlist") { watchlist(account, emptyList()) }
    on("PUT", "/ff/watchlist") {
        val a = account
        val symbols = strings("symbols").distinct()
        if (symbols.size > 20) throw Fail(400, "too_many")
        if (symbols.any { s -> data.symbols.none { it.str("symbol") == s } }) throw Fail(400, "bad_symbol")
        a.watch.clear(); a.watch += symbols
        watchlist(a, emptyList())
    }
    on("GET", "/ff/quant/settings") { obj("alerts" to quantAccount().alerts) }
    on("PUT", "/ff/quant/settings") {
        val a = quantAccount()
        a.alerts = json.bool("alerts") ?: throw Fail(400, "malformed")
        obj("alerts" to a.alerts)
    }
    on("GET", "/ff/quant/watchlist") { obj("items" to quantAccount().quantWatch.map(::watchItem)) }

    on("GET", "/ff/app/update") {
        val r = release?.takeIf { query["platform"] == "android" } ?: throw Fail(404, "no_release")
        obj("version_code" to r.versionCode, "version_name" to r.versionName, "notes" to r.notes,
            "file" to "frostflare-${r.versionCode}.apk", "sha256" to r.sha256, "size" to r.apk.size.toLong(),
            "min_supported" to r.minSupported)
    }
    on("GET", "/ff/app/update/apk") {
        account
        val r = release?.takeIf { query["platform"] == "android" } ?: throw Fail(404, "no_release")
        val size = r.apk.size
        val type = "application/vnd.android.package-archive"
        // Only the start of a bytes=N- or bytes=N-M range is used, so the 206 reply always runs
        // from N to the last byte, whereas an HTTP server that honours the range sends only N
        // through M. Any other Range form matches nothing here and gets the whole APK with 200.
        val from = header("Range")?.let { Regex("bytes=(\\d+)-\\d*").matchEntire(it.trim()) }?.groupValues?.get(1)?.toLongOrNull()
        when {
            from == null -> Reply(200, r.apk, type)
            from >= size -> Reply(416, headers = mapOf("Content-Range" to "bytes */$size"))
            else -> Reply(206, r.apk.copyOfRange(from.toInt(), size), type, mapOf("Content-Range" to "bytes $from-${size - 1}/$size"))
        }
    }
    on("GET", "/ff/fw/latest") { obj("version" to firmware.version, "size" to firmware.size, "notes" to firmware.notes) }
}
