package cn.britevia.frostflare

/**
 * Every entry gives the Chinese text first and the English second, and new entries should keep
 * that order.
 */
object S {
    val refresh = Str("刷新", "Refresh")
    val back = Str("返回", "Back")

    // —— 温度面板 ——
    val plate = Str("杯底", "Cup")
    val sink = Str("散热", "Heatsink")
    val target = Str("目标", "Target")
    val power = Str("功率", "Power")
    /**
     * The same placeholder is used in both languages.
     */
    val notRead = Str("--", "--")

    // —— 运行状态 ——
    val runOff = Str("已关闭", "Off")
    val runCooling = Str("制冷中", "Cooling")
    val runHeating = Str("制热中", "Heating")
    val runHolding = Str("保持", "Holding")
    val runStandby = Str("待机", "Standby")
    val runAutoOff = Str("已自动关闭", "Auto-off")
    val runFault = Str("故障", "Fault")

    // —— 开关 / 模式 ——
    val turnOn = Str("开", "On")
    val turnOff = Str("关", "Off")
    val powerMode = Str("功率模式", "Power mode")
    val dirMode = Str("冷热方向", "Direction")
    val modeStandard = Str("标准", "Standard")
    val modeSilent = Str("静音", "Silent")
    val modeEco = Str("节能", "Eco")
    val modeTurbo = Str("TURBO", "Turbo")
    val dirAuto = Str("自动", "Auto")
    val dirCool = Str("只制冷", "Cool only")
    val dirHeat = Str("只制热", "Heat only")
    val atTarget = Str("已到温", "At target")
    val dirAutoHint = Str("按目标与室温自动决定制冷还是制热", "Cool or heat, decided from the target and the room")
    val dirCoolHint = Str("只制冷，需要加热时停机", "Only cools. Idles instead of heating")
    val dirHeatHint = Str("只制热，需要制冷时停机", "Only heats. Idles instead of cooling")
    val modeStandardHint = Str("降温快，到温后风扇自动降到最省电的转速", "Fastest sensible pull-down; quiet once it holds")
    /**
     * The speed and energy figures in these hints are fixed text that nothing here ties to the
     * mode settings, so they must be updated by hand.
     */
    val modeSilentHint = Str("风扇上限最低，最安静，慢约 1.1 倍", "Lowest fan limit. Quietest, about 1.1x slower")
    val modeEcoHint = Str("耗电约为标准的 76%，慢约 1.2 倍", "76% of the energy, about 1.2x slower")
    val modeTurboHint = Str("风扇开到上限，到温后退出", "Fan at its limit. Ends at target")

    // —— 曲线 ——
    val trendWatched = Str("本机观察", "Seen by this phone")
    val trendEmpty = Str("停留在本页时开始记录温度曲线", "The curve starts while this page is open")

    // —— 温度轨 ——
    val railHint = Str("拖动或点按温度轨设定目标", "Drag or tap the rail to set the target")

    // —— 电路 ——
    val tecLoad = Str("TEC 负载", "TEC load")
    val current = Str("电流", "Current")
    val voltage = Str("电压", "Voltage")

    // —— 能耗 ——
    val energy = Str("电能", "Energy")
    val today = Str("今日", "today")
    val total = Str("累计", "total")
}
