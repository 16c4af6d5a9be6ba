package cn.britevia.frostflare

/**
 * Interface text in the two languages the screen has.
 */
object S {

    /**
     * Each Str takes the Chinese text first and the English text second; every entry below keeps
     * that order.
     */
    private val marketAll = Str("全部", "All")
    private val marketCn = Str("A股", "CN")
    private val marketHk = Str("港股", "HK")
    private val marketUs = Str("美股", "US")

    private val watchlistOnDevice = Str("这台杯垫显示的自选", "自选 on this coaster")
    private val watchlistEmptyGoSettings = Str(
        "还没有自选。清单在「自选」页编辑，所有杯垫共用。",
        "No symbols yet. The list is edited on the Watchlist tab and shared by every coaster.",
    )
    private val watchlistVisibilityHint = Str(
        "清单在「自选」页编辑；这里只决定这台杯垫显示哪些。新加的默认显示。",
        "The list is edited on the Watchlist tab; this only chooses what this coaster shows. New ones are shown by default.",
    )
    private val watchlistAccountHint = Str(
        "账号下所有杯垫共用这一份清单，每台可以单独隐藏其中几支。",
        "One list for every coaster on the account; each can hide some of it.",
    )

    private val quantAlerts = Str("在杯垫上显示 Northwind Desk 提醒", "Show Northwind Desk alerts on the coaster")
    private val quantAlertsHint = Str(
        "只显示最新一条；在 Northwind Desk 里处理后会自动消失。",
        "Only the newest one; it goes away when you handle it in Northwind Desk.",
    )

    private val importHint = Str(
        "只复制一次，之后互不影响",
        "Copies once; the two lists are independent afterwards",
    )
    private val watchlistImport = Str("从 Northwind Desk 导入", "Import from Northwind Desk")

    private val faults = Str("故障", "Faults")
    private val faultSelf = Str(
        "原因消失后自动清除，杯垫停在关机",
        "Clears by itself once the cause is gone; the coaster stays off",
    )
    private val faultClick = Str(
        "检查后在杯垫的故障卡上单击清除，杯垫停在关机",
        "Check, then click the fault card on the coaster to clear it; the coaster stays off",
    )
    private val faultRetrying = Str("会自动恢复", "Clears by itself")
    /**
     * %s takes the unknown bits as hex digits only, because the text already supplies the 0x
     * prefix. Digits "1A" show as "0x1A".
     */
    private val faultUnknownFmt = Str(
        "这个 App 还不认识的故障位：0x%s",
        "Fault bits this app does not know: 0x%s",
    )
    private val faultUnknownHint = Str(
        "杯垫的固件比 App 新。去设置里看看有没有 App 更新。",
        "The coaster's firmware is newer than this app. Check Settings for an app update.",
    )

    private val schedule = Str("定时", "Timer")
    private val countdown = Str("倒计时", "Countdown")
    private val countdownHint = Str(
        "再工作这么久，然后自动关闭；到点后自动失效，下次要用再打开",
        "Runs this much longer, then switches off — once: switch it on again next time",
    )
    /**
     * %d is a whole number of minutes. A value of 12 reads "12 min left (counts only while
     * running)".
     */
    private val countdownLeft = Str("还剩 %d 分钟（温控开着时才计时）", "%d min left (counts only while running)")

    private val alarms = Str("预约", "Schedules")
    private val alarmsHint = Str(
        "到点自动开机。杯垫上只能开关，时间和名字在这里改。",
        "Switches on at the time you set. The coaster can only toggle these; the times and names are edited here.",
    )
    private val addAlarm = Str("添加预约", "Add a schedule")
    /**
     * The number eight is written into both languages, so a different schedule limit means
     * changing both texts.
     */
    private val alarmFull = Str("最多 8 条", "Eight at most")

    private val alarmName = Str("名字（可不填）", "Name (optional)")
    private val alarmTarget = Str("到点后的温度", "Temperature when it fires")
    private val alarmTargetKeep = Str("不改", "Leave as is")

    private val repeatOnce = Str("不重复", "Once")
    private val repeatDaily = Str("每天", "Daily")
    private val repeatWeekdays = Str("工作日", "Weekdays")
    private val repeatWeekends = Str("周末", "Weekends")
    private val delete = Str("删除", "Delete")
    private val edit = Str("编辑", "Edit")
    private val minutes = Str("分钟", "min")

    private val clocks = Str("闹钟", "Alarms")
    private val clockSound = Str("闹钟提示音", "Alarm chime")
    private val clockSoundHint = Str(
        "关掉后闹钟只亮屏、不响",
        "Off: the card and lamp only, no sound",
    )

    private val clocksHint = Str(
        "到点杯垫亮屏提醒，不改变温控",
        "At the time the coaster lights its screen with your note; temperature control is left alone",
    )
    private val addClock = Str("添加闹钟", "Add an alarm")
    private val clockNote = Str("备注（可不填）", "Note (optional)")
    private val clockNoteEmojiDropped = Str("杯垫显示不了表情符号，已去掉", "The coaster cannot show emoji; removed")
    private val clockDismiss = Str("自动关闭", "Dismisses itself after")
    private val clockDismissNever = Str("不自动关闭", "Stays until touched")
    /**
     * Seconds and minutes use separate entries so the unit word can stay fixed in each language;
     * %d is the count in that unit.
     */
    private val clockDismissSec = Str("%d 秒", "%d s")
    private val clockDismissMin = Str("%d 分钟", "%d min")
    private val clockRingsOff = Str("温控关闭时也响", "Rings while temperature control is off")
    private val clockRingsOffHint = Str(
        "关掉后，只在温控开着时响",
        "Switched off, it rings only while the coaster is heating or cooling",
    )
    private val clockOnlyOn = Str("温控开着才响", "only while on")
    private val clocksSaved = Str("杯垫已保存闹钟", "The coaster saved the alarms")
    private val clocksReading = Str("正在读取杯垫上的闹钟…", "Reading the coaster's alarms…")
    private val clocksReadFailed = Str("读不到杯垫上的闹钟，下拉刷新再试", "Could not read the coaster's alarms; pull down to refresh")

    private val clock = Str("时钟", "Clock")
    private val syncClock = Str("立即校时", "Set the clock now")
    private val clockHint = Str(
        "杯垫没有电池，断电后时间会丢，联网时会自动从公共授时服务校准。这里会把手机的时区（含夏令时规则）一起发过去。",
        "The coaster has no battery, so it loses the time on a power cut and sets it again from a public time server. This also sends the phone's time zone, daylight saving included.",
    )

    private val screen = Str("屏幕", "Screen")
    private val screenBright = Str("亮度", "Brightness")
    private val screenDimLevel = Str("变暗亮度", "Dimmed")
    private val screenDimAfter = Str("变暗时间", "Dim after")
    private val screenOffAfter = Str("息屏时间", "Off after")
    private val screenNever = Str("从不", "Never")
    /**
     * %d is whole minutes; a zero-length setting uses the "Never" entry above instead of this
     * format.
     */
    private val screenMin = Str("%d 分钟", "%d min")
    private val screenHint = Str(
        "闲置到「变暗时间」屏幕降到变暗亮度，到「息屏时间」熄灭；变暗时操作直接生效，息屏时第一下只点亮",
        "Idle this long, the screen dims, then goes off. Dimmed, a touch acts at once; off, the first touch only wakes it",
    )
    private val screenUnknown = Str("杯垫还没有报告当前设置（固件较旧）", "The coaster has not reported its settings (older firmware)")
    private val screenOfflineValue = Str("杯垫离线，读不到当前设置", "The coaster is offline; its settings cannot be read")

    private val screenDimGroup = Str("变暗与息屏", "Dimming and screen off")
    /**
     * The slots are named, not positional, because the two languages put them in opposite order:
     * Chinese gives the time before the level, English the level before the time. With a %m of "5
     * 分钟" and a %p of "30 %", this reads "5 分钟后降到 30 %" and "dims to 30 % after 5 min". %m is not
     * a conversion String.format knows, so fill both slots by text replacement.
     */
    private val screenDimsAt = Str("%m后降到 %p", "dims to %p after %m")
    private val screenNoDim = Str("不变暗", "never dims")
    /**
     * Same %m slot as the dimming line, filled with the already formatted duration.
     */
    private val screenOffAt = Str("%m后息屏", "off after %m")
    private val screenNoOff = Str("不息屏", "never goes off")

    private val thermalGroup = Str("温控", "Temperature control")
    private val cupComp = Str("杯内温度补偿", "Drink-temperature compensation")
    private val cupCompHint = Str(
        "让杯里的液体到目标，而不只是导热板；程序运行时自动打开",
        "Brings the drink to the target, not just the plate; a running program turns it on",
    )
    private val cupPct = Str("补偿系数", "Compensation factor")
    /**
     * The bare "100 %" is display text, not a format slot. Passed to String.format as a format
     * string, the "% " followed by a non-conversion character would make it throw, so show it as
     * it stands.
     */
    private val cupPctHint = Str(
        "杯子漏热的倍数，默认 100 % 按单层不锈钢杯约 300 ml。保温时液体总偏一点就调高，过了就调低；0 % 只拉近、不补偿保温",
        "How fast the cup loses heat; 100 % is a single-wall steel cup of about 300 ml. Raise it if the drink always ends a little short, lower it if it overshoots; 0 % only pulls in",
    )

    private val needsNewerFw = Str("需要更新杯垫固件", "Needs a newer coaster firmware")

    private val autoOffDefault = Str("默认自动关闭", "Default auto-off")
    private val autoOffHint = Str(
        "温控开着、这么久没有任何操作，就自动关闭；任何操作都会重新计时",
        "With temperature control on and nothing touched for this long, it switches off; any touch restarts the count",
    )
    private val autoOffNever = Str("从不", "Never")
    /**
     * Hours and minutes are separate entries for the same reason: %d is the count in the unit the
     * entry names.
     */
    private val autoOffHours = Str("%d 小时", "%d h")
    private val autoOffMinutes = Str("%d 分钟", "%d min")

    private val fanCaps = Str("风扇上限", "Fan limits")
    private val fanCapsHint = Str(
        "各模式风扇最多转多快，按转速设。调低更安静，散热端更热、降温更慢，不影响安全；范围跟着工程限值里的「风扇最高转速」",
        "How fast each mode may run the fan, in rpm. Lower is quieter, with a hotter heatsink and slower cooling, never unsafe; the range follows 风扇最高转速 in the engineering limits",
    )

    private val tempUnit = Str("温度单位", "Temperature unit")
    private val binding = Str("绑定", "Ownership")

    private val watchlistNone = Str("还没有自选", "No symbols yet")
    /**
     * %n is the total count and %d the shown count. Through String.format, %n would print a line
     * separator instead of the total, so replace it as text. For example, 3 shown of 7 gives "3 of
     * 7 shown".
     */
    private val watchlistShownOf = Str("显示 %d / %n 支", "%d of %n shown")

    private val roomTemp = Str("室温", "Room")
    private val roomRh = Str("湿度", "Humidity")

    private val pickPicture = Str("选择图片", "Choose a picture")
    private val pickPictureHint = Str("从图库挑一张，预览、摆好位置再发送", "Pick one from the library, preview and arrange, then send")
    private val manageLibrary = Str("管理图库", "Manage library")

    private val brightness = Str("屏幕亮度", "Screen brightness")
    private val brightnessHint = Str(
        "和杯垫上快捷面板里的是同一个设置。",
        "The same setting as the coaster's own quick panel.",
    )

    private val networkError = Str("连不上服务器", "Cannot reach the server")
    private val retry = Str("重试", "Retry")
    private val pressBackAgain = Str("再按一次返回退出", "Press back again to exit")

    private val bleDesktop = Str(
        "桌面版没有蓝牙，添加设备请用手机 App。",
        "The desktop build has no Bluetooth. Add a coaster from the phone app.",
    )
    private val bleNoHardware = Str("这台设备没有蓝牙", "This device has no Bluetooth")
    private val bleTurnedOff = Str("蓝牙没开", "Bluetooth is off")
    private val blePermission = Str("需要蓝牙权限才能找到杯垫", "Bluetooth permission is needed to find a coaster")
    private val blePermissionDenied = Str(
        "蓝牙权限被拒绝了，系统不会再弹窗。请到设置里手动允许「附近的设备」。",
        "Bluetooth permission was refused and the system will not ask again. Allow \"Nearby devices\" in Settings.",
    )
    private val openSystemSettings = Str("打开权限设置", "Open Settings")

    private val permissions = Str("权限", "Permissions")

    private val permBluetooth = Str("附近的设备（蓝牙）", "Nearby devices (Bluetooth)")

    private val permRadio = Str("蓝牙开关", "Bluetooth")
    private val permGranted = Str("已允许", "Allowed")
    private val permDenied = Str("未允许", "Not allowed")
    private val permRadioOn = Str("已开启", "On")
    private val permRadioOff = Str("已关闭", "Off")

    private val permHint = Str(
        "添加杯垫（绑定到账号）和配网（改杯垫的 Wi-Fi）时用到，都走蓝牙。点一行进入对应的系统设置。",
        "Used when adding a coaster (linking it to your account) and for network setup (the coaster's Wi-Fi) — both over Bluetooth. Tap a row to open that system page.",
    )

    private val addTitle = Str("添加杯垫", "Add a coaster")
    private val scanning = Str("正在搜索…", "Looking…")
    private val scan = Str("搜索杯垫", "Search")
    private val rescan = Str("重新搜索", "Search again")
}
