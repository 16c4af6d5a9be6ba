// Stands in for the server's device side (/ff/devices…, /ff/activation…): the coasters an account
// has bound and their state, which each /cmd body changes as a coaster would (no physics), so
// GET /ff/devices echoes it. Activation answers unpaid and refuses every redeem code; the offer's
// payment pages only say that payment cannot be made here. Nothing in this folder marks a coaster
// activated: only the tests set that on its record.
package cn.britevia.frostflare.stubs

import java.net.URLEncoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class Coaster internal constructor(val sn: String, fw: String) {
    @Volatile var activated = false
    @Volatile var activatedAt: Long? = null
    internal var owner: Account? = null
    var token: String? = null
    var name = ""
    var city: String? = null
    var online = false
    var lastSeen: Long? = null
    var upSince = 0L
    var cdUntil = 0L
    val hidden = mutableListOf<String>()
    val settings = linkedMapOf<String, JsonElement>("clocks" to JsonArray(emptyList()))
    val st = linkedMapOf<String, Any?>(
        "on" to false, "blocked" to false, "target_c" to 4.0, "t_min" to -2.0, "t_max" to 75.0, "sink_c" to 24.0,
        "mode" to "standard", "dir" to "auto", "faults" to 0L, "fw" to fw, "pic" to 0L, "amb_c" to 24.0, "rh" to 45.0,
        "supply" to null, "v_bus" to 12.0, "wh_today" to 18.5, "kwh_total" to 2.4,
        "bright" to 100, "dim_pct" to 15, "dim_min" to 2, "off_min" to 10, "cd_on" to false, "cd_min" to 30,
        "dew_guard" to true, "clock_sound" to true, "cup_comp" to true, "cup_pct" to 100, "auto_off" to 120,
        "fcap" to listOf(3150, 2500, 3500, 4500), "fcap_lo" to 1800, "fcap_hi" to 4600,
        "progs" to MutableList<String?>(8) { null }, "phide" to 0, "prog" to "none",
    )

    @Suppress("UNCHECKED_CAST")
    val progs get() = st["progs"] as MutableList<String?>

    fun stateJson(): JsonObject {
        val on = st["on"] == true
        val faulted = st["faults"] != 0L
        // The TEC and the fan run only while it cools or heats; with the TEC idle its COP is not reported.
        val tec = if (on && !faulted) 4.0 else 0.0
        return jsonOf(st + mapOf(
            "v_tec" to tec * 2.5, "i_tec" to tec, "i_bus" to 0.1 + tec, "power_w" to 12.0 * (0.1 + tec),
            "rpm" to if (tec > 0) 2400 else 0, "duty" to if (tec > 0) 55 else 0, "cop" to if (tec > 0) 0.6 else null,
            "online" to online,
            "run" to if (!on) 0 else if (faulted) 6 else 3,
            "plate_c" to if (on && !faulted) st["target_c"] else st["amb_c"],
            "up" to if (online) now() - upSince else null,
            "cd_left" to if (st["cd_on"] == true) (cdUntil - now()).coerceAtLeast(0) else null,
        )) as JsonObject
    }

    fun json() = obj("sn" to sn, "name" to name, "online" to online, "lastSeen" to lastSeen, "city" to city,
        "state" to stateJson(), "pending" to false, "activated" to activated)

    /** The CmdAccepted answer: offline, or [change] applied (or refused) and the new state. */
    fun answer(change: () -> Unit): JsonObject {
        if (!online) return obj("accepted" to true, "online" to false)
        val err = try { change(); null } catch (r: Refuse) { r.err }
        return obj("accepted" to true, "online" to true, "applied" to (err == null), "err" to err, "state" to stateJson())
    }

    /** Applies one /cmd body; throws [Refuse] before changing anything when it can't. */
    fun apply(c: JsonObject) {
        when (c.str("cmd")) {
            "power" -> c.b("on").let { if (it && (st["blocked"] == true || st["supply"] != null)) throw Refuse("blocked"); st["on"] = it }
            "target" -> st["target_c"] = c.d("c", st["t_min"] as Double..st["t_max"] as Double)
            "mode" -> st["mode"] = c.s("value", listOf("standard", "silent", "eco", "turbo"))
            "dir" -> st["dir"] = c.s("value", listOf("auto", "cool", "heat"))
            "display" -> putAll(listOf("bright" to c.i("bright", 25..100), "dim_pct" to c.i("dim_pct", 1..100),
                "dim_min" to c.i("dim_min", 0..60), "off_min" to c.i("off_min", 0..240)))
            "dew_guard", "clock_sound" -> st[c.str("cmd")!!] = c.b("on")
            "cup_comp" -> putAll(listOf("cup_comp" to c.b("on"), "cup_pct" to c.i("pct", 0..300)))
            "auto_off" -> st["auto_off"] = c.i("min", 0..480).also { if (it in 1..9) throw Refuse("range") }
            "fan_cap" -> {
                val caps = listOf("standard", "silent", "eco", "turbo").map { c.i(it, st["fcap_lo"] as Int..st["fcap_hi"] as Int) }
                st["fcap"] = caps
            }
            "brightness" -> st["bright"] = c.i("pct", 25..100)
            "schedule" -> {
                val cd = c["countdown"]?.let { it as? JsonObject ?: throw Refuse("malformed") }
                val alarms = c["alarms"]?.let { it as? JsonArray ?: throw Refuse("malformed") }
                if (cd == null && alarms == null) throw Refuse("malformed")
                if ((alarms?.size ?: 0) > 8) throw Refuse("range")
                alarms?.forEach { clockLike(it, alarm = true) }
                if (cd != null) {
                    val on = cd.b("on"); val min = cd.i("min", 1..720)
                    putAll(listOf("cd_on" to on, "cd_min" to min)); cdUntil = now() + min * 60
                }
                alarms?.let { settings["alarms"] = it }
            }
            "clocks" -> {
                val list = c["list"] as? JsonArray ?: throw Refuse("malformed")
                if (list.size > 8) throw Refuse("range")
                list.forEach { clockLike(it, alarm = false) }
                settings["clocks"] = list
            }
            "tz" -> settings["tz"] = JsonPrimitive(c.str("value")?.takeIf { it.isNotBlank() } ?: throw Refuse("malformed"))
            "sync_clock" -> settings["synced_at"] = JsonPrimitive(now())
            "set_time" -> settings["time_set"] = JsonPrimitive(c.long("value")?.takeIf { it > 0 } ?: throw Refuse("malformed"))
            "prog_hide" -> st["phide"] = c.i("mask", 0..0x7FE).also { if (it and 1 != 0) throw Refuse("range") }
            "program" -> {
                val v = c.str("value") ?: throw Refuse("malformed")
                val slot = v.removePrefix("user:").toIntOrNull()
                when {
                    v == "none" -> {}
                    v.startsWith("user:") -> if (slot == null || slot !in 0..7 || progs[slot] == null) throw Refuse("range")
                    !v.matches(Regex("[a-z0-9_]+")) -> throw Refuse("range")
                }
                st["prog"] = v
            }
            "custom" -> {
                val bg = c.str("bg")?.also { if (it !in listOf("black", "gradient", "stars", "photo")) throw Refuse("range") }
                val layout = overlay(c)
                settings["custom"] = JsonObject(((settings["custom"] as? JsonObject).orEmpty()) + layout +
                    listOfNotNull(bg?.let { "bg" to JsonPrimitive(it) }))
            }
            else -> throw Refuse("malformed")
        }
    }

    private fun putAll(values: List<Pair<String, Any>>) = values.forEach { (k, v) -> st[k] = v }

    private fun clockLike(e: JsonElement, alarm: Boolean) {
        val o = e as? JsonObject ?: throw Refuse("malformed")
        o.b("on"); o.i("h", 0..23); o.i("m", 0..59); o.s("repeat", listOf("once", "daily", "weekdays", "weekends"))
        if (alarm && o["t"] != null) o.i("t", (st["t_min"] as Double).toInt()..(st["t_max"] as Double).toInt())
        if (!alarm && o["dismiss"] != null) o.i("dismiss", 0..3600)
    }
}

/** A coaster's refusal of a command, with the `err` the app maps. */
internal class Refuse(val err: String) : Exception(err)

private fun JsonObject.b(k: String): Boolean = bool(k) ?: throw Refuse("malformed")
private fun JsonObject.i(k: String, range: IntRange): Int =
    (int(k) ?: throw Refuse("malformed")).also { if (it !in range) throw Refuse("range") }
private fun JsonObject.d(k: String, range: ClosedFloatingPointRange<Double>): Double =
    (dbl(k) ?: throw Refuse("malformed")).also { if (it !in range) throw Refuse("range") }
private fun JsonObject.s(k: String, allowed: List<String>): String =
    (str(k) ?: throw Refuse("malformed")).also { if (it !in allowed) throw Refuse("range") }

/** The overlay keys of [o] (custom layout), checked; throws [Refuse] on a bad value. */
internal fun overlay(o: JsonObject): Map<String, JsonElement> {
    val out = linkedMapOf<String, JsonElement>()
    for (k in listOf("time", "date", "weather")) if (o[k] != null) out[k] = JsonPrimitive(o.b(k))
    for (k in listOf("time_color", "date_color", "weather_color")) if (o[k] != null) out[k] = JsonPrimitive(o.i(k, 0..4))
    for (k in listOf("time_x", "time_y", "date_x", "date_y", "wx_x", "wx_y")) if (o[k] != null) out[k] = JsonPrimitive(o.i(k, -1..560))
    for (k in listOf("time_scale", "date_scale", "wx_scale")) if (o[k] != null) out[k] = JsonPrimitive(o.i(k, 60..140))
    return out
}

internal fun FakeServer.deviceRoutes() {
    /** The caller's own coaster named in the path. */
    fun Call.mine(): Coaster {
        val c = coasters[this["sn"]]?.takeIf { it.owner === account } ?: throw Fail(404, "no_device")
        if (!c.activated) throw Fail(403, "not_activated")
        return c
    }
    fun Call.slot(): Int = this["slot"].toIntOrNull()?.takeIf { it in 0..7 } ?: throw Fail(400, "bad_slot")

    on("GET", "/ff/devices") {
        val a = account
        obj("devices" to coasters.values.filter { it.owner === a }.map { it.json() })
    }
    on("POST", "/ff/devices/{sn}/bind") {
        val a = account
        val c = coasters[this["sn"]] ?: throw Fail(404, "no_device")
        if (!c.activated) throw Fail(403, "not_activated")
        if (c.owner != null && c.owner !== a) throw Fail(409, "in_use")
        c.owner = a
        c.token = newToken()
        json.str("name")?.let { c.name = it }
        json.str("city")?.let { c.city = it }
        obj("sn" to c.sn, "token" to c.token, "mqttUser" to "ff-${c.sn.lowercase()}")
    }
    on("POST", "/ff/devices/{sn}/unbind") {
        mine().apply { owner = null; token = null; online = false; name = ""; city = null; hidden.clear() }
        obj("ok" to true)
    }
    on("POST", "/ff/devices/{sn}/name") {
        val c = mine()
        c.name = json.str("name")?.trim()?.takeIf { it.isNotEmpty() && codePoints(it) <= 24 } ?: throw Fail(400, "bad_name")
        obj("ok" to true)
    }
    on("POST", "/ff/devices/{sn}/location") {
        val c = mine()
        val tz = json.int("tzOffsetMinutes")?.takeIf { it in -720..840 } ?: throw Fail(400, "malformed")
        json.str("city")?.let { city ->
            val lat = json.dbl("lat"); val lon = json.dbl("lon")
            c.city = if (lat != null && lon != null) "$city@$lat,$lon" else city
        }
        c.settings["tz_offset_min"] = JsonPrimitive(tz)
        obj("ok" to true)
    }
    on("GET", "/ff/devices/{sn}/settings") {
        val c = mine()
        obj("sn" to c.sn, "snapshot" to JsonObject(c.settings), "authoritative" to c.online)
    }
    on("POST", "/ff/devices/{sn}/cmd") {
        val c = mine()
        c.answer { c.apply(json) }
    }
    on("PUT", "/ff/devices/{sn}/programs/{slot}") {
        val c = mine(); val slot = slot()
        val p = account.programs.firstOrNull { it.id == json.str("programId") } ?: throw Fail(404, "no_program")
        c.answer { c.progs[slot] = p.id }
    }
    on("DELETE", "/ff/devices/{sn}/programs/{slot}") {
        val c = mine(); val slot = slot()
        c.answer {
            c.progs[slot] = null
            if (c.st["prog"] == "user:$slot") c.st["prog"] = "none"
        }
    }
    on("POST", "/ff/devices/{sn}/bg") {
        val c = mine()
        val img = account.images.firstOrNull { it.id == json.str("imageId") } ?: throw Fail(404, "no_image")
        if (!c.online) throw Fail(409, "offline")
        c.st["pic"] = img.bytes.size.toLong()
        c.settings["bg_image"] = JsonPrimitive(img.id)
        obj("transferred" to true)
    }
    on("POST", "/ff/devices/{sn}/ota") {
        val c = mine()
        if (c.st["fw"] == firmware.version) throw Fail(409, "up_to_date")
        if (c.online) c.st["fw"] = firmware.version
        obj("accepted" to c.online, "online" to c.online, "version" to firmware.version)
    }
    on("GET", "/ff/devices/{sn}/watchlist") { watchlist(account, mine().hidden) }
    on("PUT", "/ff/devices/{sn}/watchlist/hidden") {
        val c = mine()
        val hidden = strings("hidden").distinct()
        c.hidden.clear(); c.hidden += hidden
        watchlist(account, c.hidden)
    }

    on("GET", "/ff/activation/offer") {
        account
        val sn = query["sn"]?.takeIf { it.isNotBlank() } ?: throw Fail(400, "malformed")
        obj("sn" to sn, "price" to obj("amount" to 4900, "currency" to "CNY", "display" to "¥49"), "provider" to "none",
            "checkoutUrl" to "$url/pay/checkout?sn=${URLEncoder.encode(sn, Charsets.UTF_8)}", "taobaoUrl" to "$url/pay/shop")
    }
    on("GET", "/pay/{page}") { noPayment() }
    on("GET", "/ff/activation/{sn}") {
        account
        val c = coasters[this["sn"]]
        obj("sn" to this["sn"], "activated" to (c?.activated == true),
            "source" to c?.activatedAt?.let { "test" }, "since" to c?.activatedAt)
    }
    on("POST", "/ff/activation/{sn}/redeem") {
        account
        if (coasters[this["sn"]]?.activated == true) throw Fail(409, "already_active")
        throw Fail(400, "bad_code")
    }
}

/** The offer's payment pages: plain text that no payment can be made here; they mark nothing paid. */
private fun noPayment() = Reply(200, ("<!doctype html><title>No payment</title><p>This is the server stand-in: " +
    "payment cannot be made here, and nothing is marked paid.</p>").toByteArray(), "text/html; charset=utf-8")
