package cn.britevia.frostflare

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * The WiFi command protocol: builds each command as JSON and turns each
 * response into a UI-shaped model. It does no BLE and no IO.
 */
object WifiProto {

    // ── Commands ─────────────────────────────────────────────
    fun list() = """{"op":"list"}"""
    /**
     * buildJsonObject escapes quotes and backslashes in the SSID and password. The fixed literals
     * around it carry no user input.
     */
    fun add(ssid: String, pass: String) =
        buildJsonObject { put("op", "add"); put("ssid", ssid); put("pass", pass) }.toString()
    fun remove(ssid: String) =
        buildJsonObject { put("op", "remove"); put("ssid", ssid) }.toString()
    fun connect(ssid: String) =
        buildJsonObject { put("op", "connect"); put("ssid", ssid) }.toString()
    fun done() = """{"op":"done"}"""

    // ── Response parsing ─────────────────────────────────────

    private fun obj(raw: String): JsonObject = json.parseToJsonElement(raw).jsonObject

    /** A response is `{"ok":true,...}`; otherwise `error` carries the reason. */
    fun check(raw: String): JsonObject {
        val o = obj(raw)
        // Anything other than a boolean true under "ok", including a missing key, counts as a
        // refusal.
        if (o["ok"]?.jsonPrimitive?.booleanOrNull != true) {
            // Falls back to "refused" when no error text is sent.
            throw ProvError(o["error"]?.jsonPrimitive?.content ?: "refused")
        }
        return o
    }

    /** Parses a list-shaped response into [WifiState]; missing fields fall back to defaults. */
    fun parseList(raw: String): WifiState {
        // Going through check means a refused reply throws ProvError instead of yielding default
        // state.
        val o = check(raw)
        return WifiState(
            state = o["state"]?.jsonPrimitive?.content.orEmpty(),
            current = o["current"]?.jsonPrimitive?.content.orEmpty(),
            rssi = o["rssi"]?.jsonPrimitive?.intOrNull ?: 0,
            max = o["max"]?.jsonPrimitive?.intOrNull ?: 5,
            nets = o["nets"]?.jsonArray?.map {
                // Each entry must be an object with "ssid", or the !! throws. A missing "used"
                // reads as false.
                it.jsonObject.let { n ->
                    WifiNet(n["ssid"]!!.jsonPrimitive.content, n["used"]?.jsonPrimitive?.booleanOrNull == true)
                }
            }.orEmpty(),
        )
    }

    /** The SSID the response reports as `evicted`, or empty. */
    fun evicted(raw: String): String =
        check(raw)["evicted"]?.jsonPrimitive?.content.orEmpty()

    /** The device's BLE advertised name: "FF-" plus the serial's last four characters. */
    fun advertisedName(sn: String) = "FF-" + sn.takeLast(4)

}
