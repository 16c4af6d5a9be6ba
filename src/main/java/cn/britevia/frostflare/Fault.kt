/*
 * Lists the fifteen faults the device can report. Each is tied to its bit position 0–14 in a fault
 * word, a two-language label and advice, and a Recovery kind. Each Str is built with the Chinese
 * text first and the English second. decodeFaults keeps the entries whose mask is set in a word.
 * unknownFaultBits ORs all masks together and keeps only the bits outside them, which with these
 * entries means bits 15 and above.
 */
package cn.britevia.frostflare

/**
 * 设备上报的故障，bit 是它在故障位字里的位置。
 */
enum class Fault(val bit: Int, val label: Str, val advice: Str, val recovery: Recovery) {
    /**
     * Bit values must stay distinct, or two entries would share a mask and both decode from one
     * set bit. For example, a word of 17 (bits 0 and 4) decodes to NTC_PLATE and OVERCURRENT.
     */
    NTC_PLATE(0, Str("杯底温度传感器异常", "Plate sensor fault"),
        Str("传感器断线或短路。断电后检查杯底 NTC 的接线。",
            "The thermistor is open or shorted. Unplug and check the plate NTC wiring."),
        Recovery.SELF),
    NTC_SINK(1, Str("散热端温度传感器异常", "Heatsink sensor fault"),
        Str("传感器断线或短路。断电后检查散热器上的 NTC。",
            "The thermistor is open or shorted. Unplug and check the NTC on the heatsink."),
        Recovery.SELF),
    PLATE_OVERTEMP(2, Str("杯底过热", "Plate over-temperature"),
        Str("加热时杯底超过上限。等它凉下来再开。",
            "The plate went past its ceiling while heating. Let it cool before switching on."),
        Recovery.SELF),
    SINK_OVERTEMP(3, Str("散热端过热", "Heatsink over-temperature"),
        Str("检查风扇有没有被挡住，以及周围是否留出了散热空间。",
            "Check that nothing is blocking the fan and that there is room around the coaster."),
        Recovery.SELF),
    /**
     * Four entries use Recovery.RETRY: this one, FAN_STALL, BRAKE and NTC_MISMATCH.
     */
    OVERCURRENT(4, Str("过流保护", "Over-current"),
        Str("会自动重试；短时间内反复触发才会锁定。持续出现请检查 TEC 接线。",
            "It retries by itself, and only locks out after repeating. If it keeps happening, check the TEC wiring."),
        Recovery.RETRY),
    BUS_OVERVOLT(5, Str("输入电压过高", "Input over-voltage"),
        Str("这台设备只接 12 V（上限 14 V）。换回 12 V 适配器后故障自动清除。",
            "This coaster takes 12 V only (14 V at most). Fit a 12 V adapter and the fault clears by itself."),
        Recovery.SELF),
    FAN_STALL(6, Str("风扇堵转", "Fan stalled"),
        Str("拿开挡住风扇的东西，它会自己恢复。",
            "Clear whatever is blocking the fan; it comes back on its own."),
        Recovery.RETRY),
    /**
     * Bits 7 through 11 are the five entries marked Recovery.CLICK; the other six use
     * Recovery.SELF.
     */
    NOT_DRIVING(7, Str("功率级未输出", "Power stage not driving"),
        Str("驱动欠压或桥臂异常。清除后再开一次；反复出现请联系工作室。",
            "Driver under-voltage or a bridge fault. Clear it and switch on again; if it repeats, contact the studio."),
        Recovery.CLICK),
    TEC_OPEN(8, Str("TEC 开路", "TEC open circuit"),
        Str("制冷片没有接上。断电后检查 TEC 的两根线。",
            "The module is not connected. Unplug and check the two TEC leads."),
        Recovery.CLICK),
    TEC_SHORT(9, Str("TEC 短路", "TEC shorted"),
        Str("断电后检查 TEC 的两根线有没有碰在一起。",
            "Unplug and check whether the two TEC leads are touching."),
        Recovery.CLICK),
    PLATE_NO_EFFECT(10, Str("杯底温度没有变化", "Plate not responding"),
        Str("通了电流杯底却不动：传感器可能脱落，或 TEC 接反了。",
            "Current is flowing but the plate is not moving: the sensor may have come off, or the TEC is wired backwards."),
        Recovery.CLICK),
    SINK_NO_EFFECT(11, Str("散热端温度没有变化", "Heatsink not responding"),
        Str("散热端传感器可能从散热器上脱落了。",
            "The heatsink sensor has probably come off the heatsink."),
        Recovery.CLICK),
    INA(12, Str("电流检测异常", "Current sensor fault"),
        Str("测不到电流就没有过流保护，所以设备会停；电流计恢复后自动清除。",
            "With no current reading there is no over-current protection, so the coaster stops; it clears once the monitor answers again."),
        Recovery.SELF),
    BRAKE(13, Str("供电电压过低", "Supply under-voltage"),
        Str("硬件保护已经停下功率级。检查 12 V 适配器和插头；电压恢复后会自动继续。",
            "The hardware protection has stopped the power stage. Check the 12 V adapter and its plug; it resumes by itself when the supply recovers."),
        Recovery.RETRY),
    /**
     * The two halves of the Chinese advice are joined with plus into one string, matching the
     * single English text.
     */
    NTC_MISMATCH(14, Str("温度与制冷片不符", "Sensors disagree with the TEC"),
        Str("制冷片自己测出的温差和两个温度传感器对不上，停 30 秒后自动重试；15 分钟内第三次才锁定。"
            + "反复出现请断电检查：传感器可能脱落、装错位置，或制冷片接反了。",
            "The temperature difference the TEC itself reports does not match the two sensors. It pauses 30 seconds and retries, and locks out only the third time in 15 minutes. If it keeps happening, unplug and check: a sensor may have come off or be in the wrong place, or the TEC is wired backwards."),
        Recovery.RETRY);

    /**
     * Shifting 1L by bit gives the single-bit value for this fault, e.g. BUS_OVERVOLT at bit 5 has
     * mask 32. Kotlin's shl on Long uses only the low six bits of the count, so bit must stay
     * within 0–63.
     */
    val mask: Long get() = 1L shl bit
}
