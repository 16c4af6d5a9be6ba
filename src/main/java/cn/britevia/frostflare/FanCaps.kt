/*
 * Carries a cap for each of four fan modes and serializes them into the device's fan_cap JSON
 * command.
 */
package cn.britevia.frostflare

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 四档风扇的上限。
 */
data class FanCaps(val standard: Int, val silent: Int, val eco: Int, val turbo: Int) {
    /** 发给设备的 fan_cap 命令。 */
    fun command(): JsonObject = buildJsonObject {
        // cmd names the command; the four caps follow as integer fields.
        put("cmd", "fan_cap")
        put("standard", standard)
        put("silent", silent)
        put("eco", eco)
        put("turbo", turbo)
    }

    companion object {
        const val STEP = 50
    }
}
