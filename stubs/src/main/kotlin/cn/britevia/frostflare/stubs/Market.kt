// Stands in for the server's picture market (/ff/market…): listings published from library
// pictures (pending until moderation, which only test code does), browsing with sort, search,
// category, kind, cursor and random seed, adds, reports, retitles, overlays, withdrawals and
// thumbnails with ETag/304/404.
package cn.britevia.frostflare.stubs

import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject

private val CATEGORIES = listOf(
    listOf("scenery", "风景", "Scenery"), listOf("anime", "动漫", "Anime"), listOf("minimal", "极简", "Minimal"),
    listOf("holiday", "节日", "Holiday"), listOf("other", "其他", "Other"),
)
private val REASONS = listOf("copyright", "inappropriate", "spam", "other")
internal const val PUBLISH_LIMIT = 10

internal class Listing(val id: String, val author: Account, val image: Image, var title: String, val category: String,
                       var status: String) {
    var reason: String? = null
    val createdAt = now()
    var publishedAt: Long? = null
    var reviewedAt: Long? = null
    var pendingTitle: String? = null
    var official = false
    var adds = 0
    var overlay: JsonObject? = image.overlay
    val reporters = mutableSetOf<Long>()
    val thumb: ByteArray by lazy { thumbOf(image) }
    val active get() = status == "pending" || status == "live"

    fun json(viewer: Account?): JsonObject {
        val mine = viewer === author
        return obj("id" to id, "title" to title, "category" to category, "kind" to if (image.animated) "anim" else "still",
            "frames" to image.frames, "bytes" to image.bytes.size, "author" to if (official) null else mask(author.email),
            "adds" to adds, "publishedAt" to publishedAt, "thumb" to "/ff/market/$id/thumb",
            "inLibrary" to (viewer?.images?.any { it.marketId == id } == true), "mine" to mine, "status" to status,
            "reason" to reason?.takeIf { mine }, "createdAt" to createdAt, "reviewedAt" to reviewedAt,
            "sourceImageId" to if (mine) image.id else null, "overlay" to overlay,
            "pendingTitle" to pendingTitle?.takeIf { mine }, "official" to official)
    }
}

/** Publish quota left in the last 24 h of [times] (which it trims), as PublishQuota JSON. */
internal fun quota(times: MutableList<Long>, suspended: Boolean): JsonObject {
    times.removeAll { now() - it >= 86_400 }
    return obj("limit" to PUBLISH_LIMIT, "remaining" to (PUBLISH_LIMIT - times.size).coerceAtLeast(0), "suspended" to suspended)
}

/** Refuses a publish over the quota (daily_limit, with retryAfter and limit) or while suspended. */
internal fun checkQuota(times: MutableList<Long>, suspended: Boolean) {
    if (suspended) throw Fail(403, "publish_suspended")
    quota(times, false)
    if (times.size >= PUBLISH_LIMIT) throw Fail(429, "daily_limit",
        mapOf("retryAfter" to (times.min() + 86_400 - now()).coerceAtLeast(1), "limit" to PUBLISH_LIMIT))
}

/** One page of [items] for the query's sort, q, cursor, seed and limit. */
internal fun <T> Call.page(items: List<T>, text: (T) -> String, adds: (T) -> Int, time: (T) -> Long, id: (T) -> String,
                           out: (T) -> JsonObject): JsonObject {
    val sort = query["sort"] ?: "hot"
    if (sort !in listOf("hot", "new", "random")) throw Fail(400, "bad_query")
    val q = query["q"]?.trim().orEmpty()
    if (codePoints(q) > 24) throw Fail(400, "bad_query")
    val limit = query["limit"]?.let { it.toIntOrNull()?.takeIf { n -> n in 1..50 } ?: throw Fail(400, "bad_query") } ?: 20
    val from = query["cursor"]?.let { it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: throw Fail(400, "bad_query") } ?: 0
    val seed = if (sort == "random") query["seed"]?.toLongOrNull() ?: Random.nextLong(1, 1L shl 40) else null
    val hits = items.filter { q.isEmpty() || text(it).contains(q, ignoreCase = true) }
    val sorted = when (sort) {
        "new" -> hits.sortedByDescending(time)
        "random" -> hits.sortedBy(id).shuffled(Random(seed!!))
        else -> hits.sortedWith(compareByDescending(adds).thenByDescending(time))
    }
    return obj("listings" to sorted.drop(from).take(limit).map(out),
        "next" to (from + limit).takeIf { it < sorted.size }?.toString(), "seed" to seed)
}

internal fun FakeServer.marketRoutes() {
    fun Call.listing(): Listing = listings[this["id"]] ?: throw Fail(404, "no_listing")
    /** The caller's own listing, still pending or live. */
    fun Call.ownActive(): Listing {
        val l = listing().takeIf { it.author === account } ?: throw Fail(404, "no_listing")
        if (!l.active) throw Fail(409, "not_active")
        return l
    }
    fun Call.title(): String = json.str("title")?.trim()?.takeIf { it.isNotEmpty() && codePoints(it) <= 24 } ?: throw Fail(400, "bad_title")

    on("GET", "/ff/market/meta") {
        val a = account
        obj("categories" to CATEGORIES.map { (id, zh, en) -> obj("id" to id, "zh" to zh, "en" to en) },
            "sorts" to listOf("hot", "new", "random"), "reportReasons" to REASONS, "nameMax" to 24,
            "publish" to quota(a.published, a.suspended))
    }
    on("GET", "/ff/market/listings") {
        val a = account
        val category = query["category"]; val kind = query["kind"]
        if (kind != null && kind !in listOf("still", "anim")) throw Fail(400, "bad_query")
        page(listings.values.filter { it.status == "live" && (category == null || it.category == category) &&
                (kind == null || (kind == "anim") == it.image.animated) },
            { it.title }, { it.adds }, { it.publishedAt ?: 0 }, { it.id }, { it.json(a) })
    }
    on("GET", "/ff/market/mine") {
        val a = account
        obj("listings" to listings.values.filter { it.author === a }.reversed().map { it.json(a) })
    }
    on("POST", "/ff/market/publish") {
        val a = account
        val img = a.images.firstOrNull { it.id == json.str("imageId") } ?: throw Fail(404, "no_image")
        if (img.origin != "upload") throw Fail(403, "not_your_picture")
        val category = json.str("category")?.takeIf { c -> CATEGORIES.any { it[0] == c } } ?: throw Fail(400, "bad_category")
        val title = title()
        if (listings.values.any { it.active && it.image === img }) throw Fail(409, "already_listed")
        if (listings.values.any { it.active && it.author !== a && it.image.bytes.contentEquals(img.bytes) }) throw Fail(409, "duplicate")
        checkQuota(a.published, a.suspended)
        a.published += now()
        img.name = title
        val l = Listing(newId("m"), a, img, title, category, "pending")
        listings[l.id] = l
        l.json(a)
    }
    on("GET", "/ff/market/{id}") {
        val l = listing()
        if (l.status != "live" && l.author !== account) throw Fail(404, "no_listing")
        l.json(account)
    }
    on("POST", "/ff/market/{id}/add") {
        val a = account
        val l = listing().takeIf { it.status == "live" } ?: throw Fail(404, "no_listing")
        if (l.author === a) throw Fail(409, "own_listing")
        val had = a.images.firstOrNull { it.marketId == l.id }
        val img = had ?: addImage(a, l.image.bytes, l.image.animated, l.title, "market", l.id, l.overlay)
        if (had == null) l.adds++
        obj("image" to img.json(), "alreadyInLibrary" to (had != null), "adds" to l.adds)
    }
    on("POST", "/ff/market/{id}/report") {
        val a = account
        val l = listing().takeIf { it.status == "live" } ?: throw Fail(404, "no_listing")
        if (json.str("reason") !in REASONS) throw Fail(400, "bad_reason")
        if (codePoints(json.str("note").orEmpty()) > 200) throw Fail(400, "bad_note")
        if (l.author === a) throw Fail(409, "own_listing")
        obj("ok" to true, "duplicate" to !l.reporters.add(a.id))
    }
    on("PUT", "/ff/market/{id}/title") {
        val l = ownActive(); val title = title()
        if (l.status == "live") l.pendingTitle = title else l.title = title
        l.json(account)
    }
    on("PUT", "/ff/market/{id}/overlay") {
        val l = ownActive()
        val o = json["overlay"] as? JsonObject ?: throw Fail(400, "bad_overlay")
        l.overlay = JsonObject(runCatching { overlay(o) }.getOrElse { throw Fail(400, "bad_overlay") })
        l.json(account)
    }
    on("DELETE", "/ff/market/{id}") {
        ownActive().status = "withdrawn"
        obj("ok" to true)
    }
    on("GET", "/ff/market/{id}/thumb") {
        val l = listings[this["id"]]?.takeIf { it.status == "live" || (viewer != null && it.author === viewer) }
            ?: throw Fail(404, "no_listing")
        val etag = "\"" + MessageDigest.getInstance("SHA-256").digest(l.thumb).joinToString("") { "%02x".format(it) }.take(16) + "\""
        val headers = mapOf("ETag" to etag, "Cache-Control" to if (l.status == "live") "public, max-age=86400" else "private, no-cache")
        // If-None-Match has to equal the ETag exactly, so a list of tags, a weak W/ tag or * gets
        // 200 here. Under HTTP, any matching tag in the list, or *, would count as a match and
        // give 304.
        if (header("If-None-Match") == etag) Reply(304, headers = headers) else Reply(200, l.thumb, "image/jpeg", headers)
    }
}
