// Stands in for the Frostflare cloud server (the app API under /ff and the account service under
// /api/auth, see shared/server-spec.md): the JDK's HTTP server on 127.0.0.1 with in-memory state.
// Activation stays paid: it answers unpaid and refuses every code; only test code may activate.
package cn.britevia.frostflare.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/** An error answer: [status] with the body `{"error": code, …extra}`. */
internal class Fail(val status: Int, val code: String, val extra: Map<String, Any?> = emptyMap()) : Exception(code)

/** A raw answer: status, body bytes, content type and extra headers. */
internal class Reply(val status: Int, val body: ByteArray = ByteArray(0), val type: String? = null,
                     val headers: Map<String, String> = emptyMap())

/** One request as the handlers see it. */
internal class Call(private val server: FakeServer, private val ex: HttpExchange, private val params: Map<String, String>) {
    val method: String = ex.requestMethod
    val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
    val body: ByteArray = ex.requestBody.readBytes()
    val json: JsonObject by lazy {
        runCatching { Json.parseToJsonElement(body.decodeToString()) as JsonObject }
            .getOrElse { throw Fail(400, "malformed") }
    }
    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    private val bearer: String? = header("Authorization")?.removePrefix("Bearer ")?.trim()
    /** The signed-in account, or null when the request carries no valid token. */
    val viewer: Account? get() = bearer?.let { server.tokens[it] }
    /** The signed-in account; 401 without one. */
    val account: Account get() = viewer ?: throw Fail(401, "unauthorized")
    operator fun get(name: String): String = params.getValue(name)
}

private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

/** JSON from plain values: maps drop null entries (a missing key), lists keep them as `null`. */
internal fun jsonOf(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.filter { it.value != null }.associate { it.key as String to jsonOf(it.value) })
    is Iterable<*> -> JsonArray(v.map(::jsonOf))
    else -> error("no JSON for $v")
}
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = jsonOf(mapOf(*pairs)) as JsonObject

private fun JsonObject.num(k: String) = (this[k] as? JsonPrimitive)?.takeUnless { it.isString }
internal fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it.isString }?.content
internal fun JsonObject.int(k: String): Int? = num(k)?.intOrNull
internal fun JsonObject.long(k: String): Long? = num(k)?.longOrNull
internal fun JsonObject.dbl(k: String): Double? = num(k)?.doubleOrNull
internal fun JsonObject.bool(k: String): Boolean? = num(k)?.booleanOrNull

internal fun now(): Long = System.currentTimeMillis() / 1000
internal fun codePoints(s: String): Int = s.codePointCount(0, s.length)
internal fun newToken(): String = java.util.UUID.randomUUID().toString().replace("-", "")
internal fun mask(email: String): String {
    val local = email.substringBefore('@')
    return "${local.first()}***${local.last()}@${email.substringAfter('@')}"
}

class FakeServer {
    private var http: HttpServer? = null
    private val routes = mutableListOf<Triple<String, List<String>, Call.() -> Any?>>()
    internal val lock = Any()
    private var seq = 0

    // State, guarded by [lock].
    internal val accounts = linkedMapOf<String, Account>()
    internal val tokens = mutableMapOf<String, Account>()
    internal val mails = mutableMapOf<String, MutableList<Mail>>()
    internal val coasters = linkedMapOf<String, Coaster>()
    internal val listings = linkedMapOf<String, Listing>()
    internal val progListings = linkedMapOf<String, ProgListing>()
    internal var release: Release? = Release(516, "0.5.16", fakeApk(516), "Bug fixes.", 0)
    internal var firmware = Firmware("1.4.2", 917_504, "Quieter fan at the target.")
    internal val data = Data()

    init {
        accountRoutes(); deviceRoutes(); libraryRoutes(); marketRoutes(); programRoutes(); infoRoutes()
    }

    /** `http://127.0.0.1:PORT`; the app's /ff and /api/auth paths go under it. */
    val url: String get() = "http://127.0.0.1:${port}"
    val port: Int get() = http?.address?.port ?: error("not started")

    /** Binds 127.0.0.1 on [port] (0 picks a free one) and starts answering. */
    fun start(port: Int = 0): FakeServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> ex.use { serve(it) } }
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "fake-server").apply { isDaemon = true } }
        s.start()
        http = s
        log("listening on $url")
        return this
    }

    fun stop() {
        http?.let { it.stop(0); (it.executor as? ExecutorService)?.shutdown() }
        http = null
    }

    internal fun on(method: String, pattern: String, handle: Call.() -> Any?) {
        routes += Triple(method, pattern.split('/').filter { it.isNotEmpty() }, handle)
    }

    internal fun newId(prefix: String): String = synchronized(lock) { prefix + (++seq) }

    internal fun log(msg: String) = println("[fake-server] $msg")

    private fun serve(ex: HttpExchange) {
        val segs = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map(::decode)
        var params: Map<String, String> = emptyMap()
        val route = routes.firstOrNull { (m, pat) ->
            m == ex.requestMethod && pat.size == segs.size && pat.indices.all { i ->
                pat[i].startsWith("{") || pat[i] == segs[i]
            } && run {
                params = pat.indices.filter { pat[it].startsWith("{") }.associate { pat[it].trim('{', '}') to segs[it] }
                true
            }
        }
        val r: Reply = try {
            if (route == null) throw Fail(404, "not_found")
            val call = Call(this, ex, params)
            when (val out = synchronized(lock) { route.third(call) }) {
                is Reply -> out
                null, Unit -> Reply(200, "{}".toByteArray(), "application/json")
                else -> Reply(200, jsonOf(out).toString().toByteArray(), "application/json")
            }
        } catch (f: Fail) {
            Reply(f.status, jsonOf(mapOf("error" to f.code) + f.extra).toString().toByteArray(), "application/json")
        } catch (e: Exception) {
            log("${ex.requestMethod} ${ex.requestURI}: $e")
            Reply(500, """{"error":"internal"}""".toByteArray(), "application/json")
        }
        if (r.status >= 400) log("${ex.requestMethod} ${ex.requestURI} -> ${r.status} ${r.body.decodeToString().take(120)}")
        r.type?.let { ex.responseHeaders.set("Content-Type", it) }
        r.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        val empty = r.body.isEmpty() || r.status == 304 || ex.requestMethod == "HEAD"
        ex.sendResponseHeaders(r.status, if (empty) -1 else r.body.size.toLong())
        if (!empty) ex.responseBody.write(r.body)
    }

    // ── Test-side helpers: only test code (and the coaster stand-in) call these. ──

    /** Creates an account directly and returns a signed-in token for it. */
    fun addAccount(email: String, password: String): String = synchronized(lock) {
        signIn(accounts[email.lowercase()] ?: newAccount(email.lowercase(), password))
    }

    /** The last code send-code mailed to [email], or null. */
    fun lastMailedCode(email: String): String? = synchronized(lock) { mails[email.lowercase()]?.lastOrNull()?.code }

    /** Registers a coaster serial the server knows (made, not activated, not bound, offline). */
    fun addCoaster(sn: String, fw: String = firmware.version): FakeServer = synchronized(lock) {
        coasters.getOrPut(sn) { Coaster(sn, fw) }
        this
    }

    /** Binds [sn] to [email]'s account, as the app's bind would (test-only set-up). */
    fun bindTo(sn: String, email: String): FakeServer = synchronized(lock) {
        coaster(sn).apply { owner = accountOf(email); token = newToken() }
        this
    }

    /**
     * The coaster joined the server: it goes online when [token] is null or is the token its bind
     * handed out. Returns whether it is online.
     */
    fun markOnline(sn: String, token: String? = null): Boolean = synchronized(lock) {
        val c = coaster(sn)
        if (token != null && token != c.token) return false
        c.online = true; c.lastSeen = now(); c.upSince = now()
        true
    }

    fun markOffline(sn: String): Unit = synchronized(lock) { coaster(sn).apply { online = false; lastSeen = now() } }

    /** Sets the fault bits (see the app's Fault.bit); a blocked coaster refuses to switch on. */
    fun setFaults(sn: String, bits: Long, blocked: Boolean = bits != 0L): Unit = synchronized(lock) {
        coaster(sn).st.apply { put("faults", bits); put("blocked", blocked) }
    }

    /**
     * Sets the supply problem the coaster reports: "no_supply", "weak_supply" or "brake" (supply
     * protection after a drop-out), named after the app's banners; null while the supply is fine.
     * Meanwhile it refuses to switch on.
     */
    fun setSupply(sn: String, supply: String?): Unit = synchronized(lock) {
        require(supply in listOf(null, "no_supply", "weak_supply", "brake")) { "unknown supply $supply" }
        coaster(sn).st["supply"] = supply
    }

    /** The coaster's state as GET /ff/devices reports it. */
    fun state(sn: String): JsonObject = synchronized(lock) { coaster(sn).stateJson() }

    /** The coaster's settings snapshot as GET /ff/devices/{sn}/settings reports it. */
    fun settings(sn: String): JsonObject = synchronized(lock) { JsonObject(coaster(sn).settings) }

    /** Gives the account Quant (settings, and [watch] as its Quant watchlist). */
    fun grantQuant(email: String, alerts: Boolean = false, watch: List<String> = emptyList()): Unit = synchronized(lock) {
        accountOf(email).apply { quant = true; this.alerts = alerts; quantWatch.clear(); quantWatch += watch }
    }

    /** A picture uploaded straight into [email]'s library (JPEG, or FFA1 when [animated]); returns its id. */
    fun seedImage(email: String, name: String, jpeg: ByteArray, animated: Boolean = false): String = synchronized(lock) {
        addImage(accountOf(email), jpeg, animated, name).id
    }

    /** Another account's live picture listing made from [jpeg] (or FFA1 bytes when [animated]). */
    fun seedListing(authorEmail: String, title: String, jpeg: ByteArray, category: String = "other",
                    animated: Boolean = false, adds: Int = 0, official: Boolean = false): String = synchronized(lock) {
        val a = accountOf(authorEmail)
        val img = addImage(a, jpeg, animated, title)
        val l = Listing(newId("m"), a, img, title, category, "live").also { it.adds = adds; it.official = official; it.publishedAt = now() }
        listings[l.id] = l
        l.id
    }

    /** Another account's live program listing; [pts] are (minute, °C). */
    fun seedProgramListing(authorEmail: String, name: String, pts: List<Pair<Int, Double>>, cat: String = "hot",
                           note: String = "", adds: Int = 0): String = synchronized(lock) {
        val a = accountOf(authorEmail)
        val p = Program(newId("p"), name, cat, true, "hold", pts, note, null)
        val l = ProgListing(newId("pm"), a, p, note, "live").also { it.adds = adds; it.publishedAt = now() }
        progListings[l.id] = l
        l.id
    }

    /** Moderation of either market: sets a listing's status (live, rejected, takendown) and reason. */
    fun setListingStatus(id: String, status: String, reason: String? = null): Unit = synchronized(lock) {
        listings[id]?.let {
            it.status = status; it.reason = reason; it.reviewedAt = now()
            if (status == "live") { it.publishedAt = it.publishedAt ?: now(); it.title = it.pendingTitle ?: it.title; it.pendingTitle = null }
        }
            ?: progListings[id]?.let { it.status = status; it.reason = reason; if (status == "live") it.publishedAt = it.publishedAt ?: now() }
            ?: error("no listing $id")
    }

    /** Replaces the app release on offer; null means no update (404). */
    fun setRelease(versionCode: Int?, versionName: String = "", apk: ByteArray = fakeApk(versionCode ?: 0),
                   notes: String = "", minSupported: Int = 0): Unit = synchronized(lock) {
        release = versionCode?.let { Release(it, versionName, apk, notes, minSupported) }
    }

    fun setFirmware(version: String, notes: String = ""): Unit = synchronized(lock) {
        firmware = Firmware(version, firmware.size, notes)
    }

    /** The record of coaster [sn]; only the tests set its `activated` (the paid step). */
    fun coaster(sn: String): Coaster = coasters[sn] ?: error("unknown coaster $sn")
    private fun accountOf(email: String): Account = accounts[email.lowercase()] ?: newAccount(email.lowercase(), newToken())

    companion object {
        /** Starts a new server; same as `FakeServer().start(port)`. */
        fun start(port: Int = 0): FakeServer = FakeServer().start(port)

        /** Runs the server alone (class `cn.britevia.frostflare.stubs.FakeServer`); port argument, 8787 by default. */
        @JvmStatic
        fun main(args: Array<String>) {
            start(args.firstOrNull()?.toInt() ?: 8787)
            Thread.currentThread().join()
        }
    }
}
