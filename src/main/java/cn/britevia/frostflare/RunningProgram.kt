/*
 * Turns a raw program string into one of four comparable forms, keeping null apart as "no value
 * yet".
 */
package cn.britevia.frostflare

/**
 * 设备当前跑的程序：把原始程序串解码成无程序 / 内置预设 / 用户槽 / 无法识别四种可比形。
 */
sealed interface RunningProgram {
    /** 无程序（"none" 或空白串）。 */
    data object None : RunningProgram

    /** 运着某个内置预设（按键名查到的预设）。 */
    data class Preset(val preset: ProgramPreset) : RunningProgram

    /** 运着某个用户槽（`user:<n>`）；[slot] 0..[Schedule.MAX_ALARMS]-1。 */
    data class Slot(val slot: Int) : RunningProgram

    /** 槽号越界、非数值或未知键——保留原文。 */
    data class Unknown(val raw: String) : RunningProgram

    companion object {
        /** 从原始程序串解码。`null` 表示尚无值。 */
        fun of(v: String?): RunningProgram? {
            if (v == null) return null
            if (v == "none" || v.isBlank()) return None
            // The slot must parse and fall in 0 until MAX_ALARMS: "user:3" gives Slot(3), while
            // "user:8" or "user:x" give Unknown.
            if (v.startsWith("user:")) {
                val slot = v.removePrefix("user:").toIntOrNull()
                    ?.takeIf { it in 0 until Schedule.MAX_ALARMS }
                return slot?.let(::Slot) ?: Unknown(v)
            }
            // Any other non-blank string is a preset key, and a failed lookup keeps the raw text
            // as Unknown.
            val preset = presetByKey(v)
            return preset?.let(::Preset) ?: Unknown(v)
        }
    }
}
