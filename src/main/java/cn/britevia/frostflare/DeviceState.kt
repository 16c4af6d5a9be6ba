package cn.britevia.frostflare

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Device telemetry JSON. Most keys are optional in the payload, so every
 * optional field here is nullable: `null` means the key was not sent,
 * not that the value is zero.
 */
@Serializable
data class DeviceState(
    val online: Boolean = false,
    val on: Boolean = false,
    val blocked: Boolean = false,
    val supply: String? = null,
    // Temperatures arrive already in degrees Celsius.
    @SerialName("plate_c") val plateC: Double? = null,
    @SerialName("target_c") val targetC: Double = 0.0,
    @SerialName("t_min") val tMin: Double = -2.0,
    @SerialName("t_max") val tMax: Double = 75.0,
    @SerialName("sink_c") val sinkC: Double = 0.0,
    @SerialName("power_w") val powerW: Double? = null,
    val mode: String = "standard",
    val dir: String = "auto",
    val run: Int = 0,
    val faults: Long = 0,
    // Firmware version string.
    val fw: String? = null,
    @SerialName("v_bus") val vBus: Double? = null,
    @SerialName("i_bus") val iBus: Double? = null,
    @SerialName("i_tec") val iTec: Double? = null,
    @SerialName("v_tec") val vTec: Double? = null,
    val fan: Double? = null,
    val rpm: Double? = null,
    val duty: Double? = null,
    val cop: Double? = null,
    @SerialName("wh_today") val whToday: Double? = null,
    @SerialName("kwh_total") val kwhTotal: Double? = null,
    @SerialName("up") val uptimeS: Long? = null,
    val pic: Long? = null,
    @SerialName("amb_c") val ambC: Double? = null,
    val rh: Double? = null,

    // --- Live tuning state ---
    val bright: Int? = null,
    @SerialName("dim_pct") val dimPct: Int? = null,
    @SerialName("dim_min") val dimMin: Int? = null,
    @SerialName("off_min") val offMin: Int? = null,
    @SerialName("cd_on") val cdOn: Boolean? = null,
    @SerialName("dew_guard") val dewGuard: Boolean? = null,
    @SerialName("clock_sound") val clockSound: Boolean? = null,
    @SerialName("cup_comp") val cupComp: Boolean? = null,
    @SerialName("cup_pct") val cupPct: Int? = null,
    @SerialName("auto_off") val autoOff: Int? = null,
    // Legacy four-entry fan cap list.
    val fcap: List<Int>? = null,
    // Fan cap window, kept separate from the legacy list.
    @SerialName("fcap_lo") val fcapLo: Int? = null,
    @SerialName("fcap_hi") val fcapHi: Int? = null,
    @SerialName("cd_min") val cdMin: Int? = null,
    @SerialName("cd_left") val cdLeft: Long? = null,

    // --- Named-program data ---
    val progs: List<String?>? = null,  // pids, blank = empty slot
    val phide: Int? = null,
    val prog: String? = null,

) {
    /** True only when the board sent both `progs` and `phide`. */
    val programsSupported: Boolean
        get() = progs != null && phide != null

    /** The running program derived from [prog]. */
    val running: RunningProgram?
        get() = RunningProgram.of(prog)

    /** Program pid at [index] (0-based); null when the slot is empty,
     * absent, or blank. */
    fun slotPid(index: Int): String? =
        progs?.getOrNull(index)?.takeIf { it.isNotBlank() }

    /** The countdown block as one unit -- null when any member field is
     * missing. */
    val countdown: Countdown?
        get() = if (cdOn != null && cdMin != null) Countdown(cdOn, cdMin) else null

    /** The display settings block as one unit -- same all-or-nothing
     * degradation as `countdown`. */
    val display: DisplaySettings?
        get() {
            // One missing field drops the whole block; a reported zero is still a value and passes
            // this check.
            if (bright == null || dimPct == null || dimMin == null || offMin == null) return null
            // The null checks above smart-cast these vals to Int, so no `!!` is needed.
            return DisplaySettings(bright, dimPct, dimMin, offMin)
        }

    /** Legacy fan caps. Must contain exactly 4 entries; any other shape is
     * treated as absent. */
    val fanCaps: FanCaps?
        get() {
            // A null list and a list of any other length both give null, so the fixed indices 0..3
            // below can never go out of bounds.
            val values = fcap?.takeIf { it.size == 4 } ?: return null
            return FanCaps(values[0], values[1], values[2], values[3])
        }

    /** Inclusive fan cap window; null when either bound is missing or the
     * window is empty. */
    val fanCapRange: IntRange?
        get() {
            // Either missing bound yields null, so a half-reported window is never used.
            val low = fcapLo ?: return null
            val high = fcapHi ?: return null
            // Equal bounds are a one-value window: lo=30, hi=30 gives 30..30, lo=60, hi=30 gives null.
            return if (high >= low) low..high else null
        }

    /** True when the reported run state is HOLDING. */
    val atTargetHint: Boolean
        get() = RunState.of(run) == RunState.HOLDING
}
