/*
 * Keeps the app's user-facing phrases, each a Str that pairs a Chinese text with an English one,
 * and chooses between the two by one language setting. Callers look a phrase up with S[phrase].
 * get reads lang on every call, so changing lang switches every later lookup at once. Lookup
 * returns the raw template: placeholders such as %s, %d, %n, %m, %p, %h, %1 and %2 stay in the
 * text for the caller to fill afterwards. Their order can differ between the two languages of one
 * phrase.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * As a Kotlin object, S runs all its property initializers once, top to bottom, on first access.
 * That order matters for the aliases near the end (errNotYours, errSuspended), which take the
 * reference of an earlier property. Moving an alias above its source would make it read that
 * property before it is set.
 */
object S {
    // ---- UI language ----

    /** Current language. Backed by snapshot state, so composables that read it recompose when it changes. */
    var lang: Lang by mutableStateOf(Lang.ZH)

    /**
     * Compares only against Lang.ZH: ZH gives s.zh and any other Lang value gives s.en, so every
     * non-Chinese language shows the English text. For example, S[S.signIn] is "登录" under ZH and
     * "Sign in" otherwise. The result still holds its placeholders, so filling them happens after
     * this lookup, on whichever language came back.
     */
    operator fun get(s: Str): String = if (lang == Lang.ZH) s.zh else s.en

    // ---- Brand ----

    val appName = Str("霜焰", "Frostflare")
    val tagline = Str("冷热杯垫", "Hot & cold coaster")

    // ---- Login ----

    val email = Str("邮箱", "Email")
    val password = Str("密码", "Password")
    val signIn = Str("登录", "Sign in")
    val signingIn = Str("正在登录…", "Signing in…")
    val signOut = Str("退出登录", "Sign out")
    val loginFailed = Str("登录失败", "Sign-in failed")

    // ---- Device list ----

    val devices = Str("我的设备", "My coasters")
    val noDevices = Str("还没有添加设备", "No coasters yet")
    val loadingDevices = Str("正在加载…", "Loading…")
    /**
     * Both texts use the full-width plus sign ＋ rather than an ASCII "+", so the hint prints the
     * same glyph in either language.
     */
    val noDevicesHint = Str(
        "点右上角的 ＋ 添加。手机要先靠近杯垫，配网和绑定在同一次蓝牙连接里完成。",
        "Tap ＋ at the top right. Keep the phone near the coaster: Wi-Fi and pairing both happen in one Bluetooth session.",
    )
    val addDevice = Str("添加设备", "Add a coaster")

    val online = Str("在线", "Online")
    val offline = Str("离线", "Offline")
    val lastSeen = Str("最后在线", "Last seen")
    val refresh = Str("刷新", "Refresh")

    // ---- Detail ----

    val back = Str("返回", "Back")
    val plate = Str("杯底", "Cup")
    val sink = Str("散热", "Heatsink")
    val target = Str("目标", "Target")
    val power = Str("功率", "Power")
    /**
     * The same "--" in both languages, so a value that has not been read yet looks the same
     * whichever language is active.
     */
    val notRead = Str("--", "--")

    /**
     * Seven run-state labels. Their lengths differ a lot across languages ("已自动关闭" is five
     * characters, "Auto-off" is eight), so any place that shows them has to leave room for the
     * longer text of either.
     */
    val runOff = Str("已关闭", "Off")
    val runCooling = Str("制冷中", "Cooling")
    val runHeating = Str("制热中", "Heating")
    val runHolding = Str("保持", "Holding")
    val runStandby = Str("待机", "Standby")
    val runAutoOff = Str("已自动关闭", "Auto-off")
    val runFault = Str("故障", "Fault")

    val turnOn = Str("开", "On")
    val turnOff = Str("关", "Off")

    // ---- Controls ----

    val powerMode = Str("功率模式", "Power mode")
    val dirMode = Str("冷热方向", "Direction")

    val modeStandard = Str("标准", "Standard")
    val modeSilent = Str("静音", "Silent")
    val modeEco = Str("节能", "Eco")
    /**
     * The Chinese side is the upper-case Latin "TURBO" and the English side is "Turbo", so this
     * label changes case when the language switches.
     */
    val modeTurbo = Str("TURBO", "Turbo")
    val dirAuto = Str("自动", "Auto")
    val dirCool = Str("只制冷", "Cool only")
    val dirHeat = Str("只制热", "Heat only")

    val atTarget = Str("已到温", "At target")

    /**
     * Of the three direction hints, only the auto one mentions the room. The cool-only and
     * heat-only hints both say the coaster idles instead of running the other way.
     */
    val dirAutoHint = Str(
        "按目标与室温自动决定制冷还是制热",
        "Cool or heat, decided from the target and the room",
    )
    val dirCoolHint = Str(
        "只制冷，需要加热时停机",
        "Only cools. Idles instead of heating",
    )
    val dirHeatHint = Str(
        "只制热，需要制冷时停机",
        "Only heats. Idles instead of cooling",
    )
    val modeStandardHint = Str(
        "降温快，到温后风扇自动降到最省电的转速",
        "Fastest sensible pull-down; quiet once it holds",
    )
    /**
     * The mode hints carry fixed figures: about 1.1x slower here, and 76% of the energy and about
     * 1.2x slower for eco. Nothing in this object computes them, so if the coaster's behaviour
     * changes, the numbers must be edited by hand in both languages.
     */
    val modeSilentHint = Str(
        "风扇上限最低，最安静，慢约 1.1 倍",
        "Lowest fan limit. Quietest, about 1.1x slower",
    )
    val modeEcoHint = Str(
        "耗电约为标准的 76%，慢约 1.2 倍",
        "76% of the energy, about 1.2x slower",
    )
    val modeTurboHint = Str(
        "风扇开到上限，到温后退出",
        "Fan at its limit. Ends at target",
    )

    // ---- Trend ----

    val trendWatched = Str("本机观察", "Seen by this phone")
    val trendEmpty = Str(
        "停留在本页时开始记录温度曲线",
        "The curve starts while this page is open",
    )

    // ---- The command rail ----

    val railHint = Str("拖动或点按温度轨设定目标", "Drag or tap the rail to set the target")

    // ---- Electrical monitoring ----
    val tecLoad = Str("TEC 负载", "TEC load")
    val current = Str("电流", "Current")
    val voltage = Str("电压", "Voltage")
    val energy = Str("电能", "Energy")
    /**
     * Unlike the other labels, "today" and "total" are lower-case in English. They are separate
     * from energyToday and energyTotal further down, which carry their own capitalised wording.
     */
    val today = Str("今日", "today")
    val total = Str("累计", "total")

    // ---- Presets ----

    val presetIced = Str("冰饮", "Iced")
    val presetCool = Str("清凉", "Cool")
    val presetWarm = Str("温热", "Warm")
    val presetHot = Str("热饮", "Hot")

    // ---- Feedback ----

    val sentNotApplied = Str("已发送", "Sent")
    /**
     * clockSyncSent and clockSetSent both open by saying the command reached the coaster. The
     * first describes an immediate network time request, the second a clock set to a chosen time.
     */
    val clockSyncSent = Str(
        "已发送到杯垫：它会立即向网络校时",
        "Sent: the coaster is asking the network for the time now",
    )
    val clockSetSent = Str(
        "已发送到杯垫：时间已按所选设置",
        "Sent: the coaster's clock is set to the chosen time",
    )
    /** `%s` is the new name. */
    val savedName = Str("已改名为「%s」", "Renamed to \"%s\"")
    /** `%s` is the city. */
    val savedCity = Str("天气城市已设为 %s", "Weather city set to %s")
    /** `%d` counts what was added to the watchlist. */
    val importedN = Str("已从智策导入 %d 个", "Imported %d from IVY Quant")
    val importNothingNew = Str("智策里的都已经在自选中了", "Everything in IVY Quant is already here")
    val removed = Str("已移除这台杯垫", "Coaster removed")
    /**
     * Says the command waits until the coaster reconnects. This differs from fwOffline and
     * bgOffline, which say nothing was sent, so the three are not interchangeable.
     */
    val deviceOffline = Str(
        "设备离线，指令会在它上线后送达",
        "Coaster is offline; it will get this when it reconnects",
    )
    val sentUnconfirmed = Str("已发送，等待设备确认", "Sent, not confirmed")
    /**
     * The refused texts each name a different reason the coaster gave for not applying a command:
     * a protection state, an out-of-range value, being busy, or an unreadable command.
     * refusedUnknown names no reason, so it fits any refusal the other four do not describe.
     */
    val refusedBlocked = Str(
        "杯垫没有执行：它处于保护状态（供电不足或有故障）",
        "The coaster refused: it is in a protection state (supply or a fault)",
    )
    val refusedRange = Str(
        "杯垫没有执行：超出它允许的范围",
        "The coaster refused: outside the range it allows",
    )
    val refusedBusy = Str(
        "杯垫正忙，没有执行，请稍后再试",
        "The coaster was busy and did not apply it; try again",
    )
    val refusedMalformed = Str(
        "杯垫看不懂这条指令（App 或杯垫固件可能需要更新）",
        "The coaster could not read that command (the app or its firmware may need an update)",
    )
    val refusedUnknown = Str("杯垫没有执行这条指令", "The coaster did not apply that")
    val scheduleSaved = Str("杯垫已保存定时", "The coaster saved the schedule")

    // ---- Power state ----

    val turningOn = Str("正在开启", "Turning on")
    val turningOff = Str("正在关闭", "Turning off")
    val sending = Str("发送中", "Sending")
    val unconfirmed = Str("待确认", "Unconfirmed")

    // ---- Staleness (the snapshot is not live) ----

    val refreshing = Str("正在刷新…", "Refreshing…")
    /** `%s` is when it was last updated. */
    val updatedAt = Str("已更新 %s", "Updated %s")
    /** `%s` is the error message. */
    val refreshFailed = Str("刷新失败：%s", "Refresh failed: %s")
    /** `%s` is when it last reported. */
    val offlineSince = Str("杯垫离线，最后上报于 %s", "coaster offline, last report %s")
    /**
     * Tells the user the shown settings are only the last report and that the coaster's own values
     * win whenever it is online. Chinese uses a full-width dash pair ——, English a semicolon.
     */
    val snapshotOnly = Str(
        "以下是设备上次上报的设置。设备本身才是准的——它一上线就会覆盖这份快照。",
        "These are the settings the coaster last reported. The coaster itself is authoritative; it overwrites this whenever it is online.",
    )

    // ---- Settings ----

    val settings = Str("设置", "Settings")
    val deviceName = Str("设备名称", "Name")

    // ---- Weather city ----

    val city = Str("天气城市", "Weather city")
    val cityHint = Str(
        "杯垫不会自己换城市——它放在桌上不动。这里改了才会改。",
        "The coaster never relocates itself: it sits on a desk. It changes only when you change it here.",
    )

    val thisCoaster = Str("这台杯垫", "This coaster")
    val appSection = Str("App", "App")
    /**
     * cityUnset says what the coaster shows until a city exists. cityPickFirst asks for a search
     * and a pick before anything can be saved.
     */
    val cityUnset = Str("未设置 —— 杯垫的天气页会是空的", "Not set — the coaster's weather page stays empty")
    val cityPlaceholder = Str("城市名，如 杭州 或 Hangzhou", "A city, e.g. Hangzhou")
    /** `%s` is what was searched. */
    val cityNone = Str(
        "没找到「%s」。换个写法试试：中文或拼音、只写城市名",
        "Nothing found for \"%s\". Try another spelling, or just the city name",
    )
    /** `%s` is the city that would be saved. */
    val cityUse = Str("设为 %s", "Use %s")
    val cityPickFirst = Str("先搜索并选择一个城市", "Search, then pick a city")
    val search = Str("搜索", "Search")

    // ---- Clock ----

    val save = Str("保存", "Save")
    val ok = Str("确定", "OK")

    val clockRowHint = Str("立即校时，或手动设置", "Sync now, or set by hand")
    val clockManual = Str("手动设置", "Set by hand")
    /**
     * clockFollowsPhone describes the state where the phone's clock is used as is. clockPicked
     * describes a hand-chosen time and warns that the coaster's next network sync replaces it.
     */
    val clockFollowsPhone = Str(
        "跟随手机时间。点日期或时间可以改。",
        "Following the phone's clock. Tap the date or time to change it.",
    )
    val clockPicked = Str(
        "将按你选的时间设置；联网校时后会以网络时间为准。",
        "The chosen time will be used until the coaster next syncs from the network.",
    )
    val clockSet = Str("设置杯垫时间", "Set the coaster's time")
    val clockUsePhone = Str("改回手机时间", "Use the phone's time")
    /**
     * Same condition as the wording of deviceOffline, but phrased for the clock row: the clock can
     * only be set once the coaster is back.
     */
    val clockNeedsOnline = Str("杯垫离线：它上线后才能校时。", "The coaster is offline; it can be set once it is back.")
    /** `%s` is the coaster's name. */
    val removeConfirmTitle = Str("从账号中移除「%s」？", "Remove \"%s\" from this account?")
    /**
     * The two removal warnings split on whether the coaster is online. Online, it is wiped at once
     * and restarts ready to pair. Offline, it misses the wipe and keeps the user's data. The
     * offline text keeps the Chinese menu path 设置 › 连接 › 账号 inside the English text as well.
     */
    val removeConfirmOnline = Str(
        "杯垫现在在线，会立即清除它上面你的数据（图片、自选、天气）、全部设置、统计、校准和 Wi-Fi，恢复出厂并重启，等待重新配对。",
        "The coaster is online, so it is wiped right away: your data on it (picture, watchlist, weather), its settings, statistics, calibration and Wi-Fi are cleared, and it restarts ready to pair.",
    )
    val removeConfirmOffline = Str(
        "杯垫现在离线，收不到清除指令：它上面你的数据会留着，只是再也连不上你的账号。送人或转卖前，请在杯垫上 设置 › 连接 › 账号 解除绑定（会恢复出厂）。",
        "The coaster is offline and will not get the wipe: your data stays on it, it just can no longer reach your account. Before giving it away or selling it, unlink it on the coaster itself: 设置 › 连接 › 账号 (this resets it).",
    )
    /**
     * Kept apart from both removal warnings, so it can be shown beside either of them.
     */
    val removeKeepsActivation = Str("云端激活跟着这台杯垫，不受影响。", "Its cloud activation belongs to the coaster and stays with it.")
    val signOutConfirm = Str("退出后需要重新登录才能控制杯垫。", "You will need to sign in again to control your coasters.")
    val removeDevice = Str("移除设备", "Remove coaster")
    val removeHint = Str("解除绑定；杯垫在线时会恢复出厂", "Unlinks it; an online coaster resets to factory")
    val language = Str("语言", "Language")
    val about = Str("关于", "About")

    // ---- Account ----
    val account = Str("账号", "Account")
    val signedInAs = Str("已登录", "Signed in as")
    val accountId = Str("账号 ID", "Account ID")
    val manageAccount = Str("管理账号", "Manage account")
    val manageAccountHint = Str(
        "昵称、密码和各产品的会员状态都在网页上管理 — 一个账号通用所有 App。",
        "Nickname, password and each app's membership are managed on the web — one account across every app.",
    )
    /**
     * Despite the name, the texts read "已开通" and "Active", a status word.
     */
    val yes = Str("已开通", "Active")
    val quantEntitled = Str("智策 IVY Quant", "IVY Quant")

    val watchlist = Str("自选", "Watchlist")
    val watchlistEmpty = Str(
        "这台杯垫还没有自选。加几个代码，它就会在自选页上滚动显示。",
        "This coaster has no symbols yet. Add a few and they will scroll on its watchlist page.",
    )
    val addSymbol = Str("搜索添加（名称或代码）", "Search to add (name or code)")
    val add = Str("添加", "Add")

    val quotesUnavailable = Str(
        "行情暂时取不到，代码已保存",
        "Prices unavailable right now; your symbols are saved",
    )

    val marketAll = Str("全部", "All")
    val marketCn = Str("A股", "CN")
    val marketHk = Str("港股", "HK")
    val marketUs = Str("美股", "US")

    val watchlistOnDevice = Str("这台杯垫显示的自选", "自选 on this coaster")
    val watchlistEmptyGoSettings = Str(
        "还没有自选。清单在「自选」页编辑，所有杯垫共用。",
        "No symbols yet. The list is edited on the Watchlist tab and shared by every coaster.",
    )
    /**
     * watchlistVisibilityHint and watchlistAccountHint both describe one list shared by every
     * coaster on the account, with each coaster choosing what it hides. New symbols are shown by
     * default.
     */
    val watchlistVisibilityHint = Str(
        "清单在「自选」页编辑；这里只决定这台杯垫显示哪些。新加的默认显示。",
        "The list is edited on the Watchlist tab; this only chooses what this coaster shows. New ones are shown by default.",
    )
    val watchlistAccountHint = Str(
        "账号下所有杯垫共用这一份清单，每台可以单独隐藏其中几支。",
        "One list for every coaster on the account; each can hide some of it.",
    )

    val quantAlerts = Str("在杯垫上显示 Northwind Desk 提醒", "Show Northwind Desk alerts on the coaster")
    val quantAlertsHint = Str(
        "只显示最新一条；在 Northwind Desk 里处理后会自动消失。",
        "Only the newest one; it goes away when you handle it in Northwind Desk.",
    )

    val importHint = Str(
        "只复制一次，之后互不影响",
        "Copies once; the two lists are independent afterwards",
    )
    val watchlistImport = Str("从 Northwind Desk 导入", "Import from Northwind Desk")

    val faults = Str("故障", "Faults")
    val faultSelf = Str(
        "原因消失后自动清除，杯垫停在关机",
        "Clears by itself once the cause is gone; the coaster stays off",
    )
    val faultClick = Str(
        "检查后在杯垫的故障卡上单击清除，杯垫停在关机",
        "Check, then click the fault card on the coaster to clear it; the coaster stays off",
    )
    val faultRetrying = Str("会自动恢复", "Clears by itself")
    /**
     * The prefix 0x is already in both texts, so %s carries only the hex digits: "1F" gives "Fault
     * bits this app does not know: 0x1F".
     */
    val faultUnknownFmt = Str(
        "这个 App 还不认识的故障位：0x%s",
        "Fault bits this app does not know: 0x%s",
    )
    /**
     * Goes with faultUnknownFmt. It explains unknown bits as firmware newer than the app and sends
     * the user to Settings.
     */
    val faultUnknownHint = Str(
        "杯垫的固件比 App 新。去设置里看看有没有 App 更新。",
        "The coaster's firmware is newer than this app. Check Settings for an app update.",
    )

    val schedule = Str("定时", "Timer")
    val countdown = Str("倒计时", "Countdown")
    val countdownHint = Str(
        "再工作这么久，然后自动关闭；到点后自动失效，下次要用再打开",
        "Runs this much longer, then switches off — once: switch it on again next time",
    )
    /**
     * Under java.util.Formatter, %d needs an integer argument. With 25 the Chinese reads "还剩 25
     * 分钟（温控开着时才计时）". Both texts say the countdown runs only while temperature control is on.
     */
    val countdownLeft = Str("还剩 %d 分钟（温控开着时才计时）", "%d min left (counts only while running)")

    val alarms = Str("预约", "Schedules")
    val alarmsHint = Str(
        "到点自动开机。杯垫上只能开关，时间和名字在这里改。",
        "Switches on at the time you set. The coaster can only toggle these; the times and names are edited here.",
    )
    val addAlarm = Str("添加预约", "Add a schedule")
    /**
     * The limit is written as the digit 8 in Chinese and as the word "Eight" in English, so
     * changing it means editing both forms.
     */
    val alarmFull = Str("最多 8 条", "Eight at most")

    val alarmName = Str("名字（可不填）", "Name (optional)")
    val alarmTarget = Str("到点后的温度", "Temperature when it fires")
    val alarmTargetKeep = Str("不改", "Leave as is")

    val repeatOnce = Str("不重复", "Once")
    val repeatDaily = Str("每天", "Daily")
    val repeatWeekdays = Str("工作日", "Weekdays")
    val repeatWeekends = Str("周末", "Weekends")
    val delete = Str("删除", "Delete")
    private val edit = Str("编辑", "Edit")
    private val minutes = Str("分钟", "min")

    val clocks = Str("闹钟", "Alarms")
    val clockSound = Str("闹钟提示音", "Alarm chime")
    val clockSoundHint = Str(
        "关掉后闹钟只亮屏、不响",
        "Off: the card and lamp only, no sound",
    )

    val clocksHint = Str(
        "到点杯垫亮屏提醒，不改变温控",
        "At the time the coaster lights its screen with your note; temperature control is left alone",
    )
    val addClock = Str("添加闹钟", "Add an alarm")
    val clockNote = Str("备注（可不填）", "Note (optional)")
    val clockNoteEmojiDropped = Str("杯垫显示不了表情符号，已去掉", "The coaster cannot show emoji; removed")
    val clockDismiss = Str("自动关闭", "Dismisses itself after")
    val clockDismissNever = Str("不自动关闭", "Stays until touched")
    val clockDismissSec = Str("%d 秒", "%d s")
    /**
     * clockDismissSec and clockDismissMin take one integer each through %d: 30 gives "30 秒"/"30 s"
     * and "30 分钟"/"30 min". screenMin, minutesN and progMinutes hold the same minute texts but are
     * separate objects, so editing one leaves the others unchanged.
     */
    val clockDismissMin = Str("%d 分钟", "%d min")
    val clockRingsOff = Str("温控关闭时也响", "Rings while temperature control is off")
    val clockRingsOffHint = Str(
        "关掉后，只在温控开着时响",
        "Switched off, it rings only while the coaster is heating or cooling",
    )
    val clockOnlyOn = Str("温控开着才响", "only while on")
    val clocksSaved = Str("杯垫已保存闹钟", "The coaster saved the alarms")
    val clocksReading = Str("正在读取杯垫上的闹钟…", "Reading the coaster's alarms…")
    val clocksReadFailed = Str("读不到杯垫上的闹钟，下拉刷新再试", "Could not read the coaster's alarms; pull down to refresh")

    val clock = Str("时钟", "Clock")
    val syncClock = Str("立即校时", "Set the clock now")
    val clockHint = Str(
        "杯垫没有电池，断电后时间会丢，联网时会自动从公共授时服务校准。这里会把手机的时区（含夏令时规则）一起发过去。",
        "The coaster has no battery, so it loses the time on a power cut and sets it again from a public time server. This also sends the phone's time zone, daylight saving included.",
    )

    val screen = Str("屏幕", "Screen")
    val screenBright = Str("亮度", "Brightness")
    val screenDimLevel = Str("变暗亮度", "Dimmed")
    val screenDimAfter = Str("变暗时间", "Dim after")
    val screenOffAfter = Str("息屏时间", "Off after")
    val screenNever = Str("从不", "Never")
    val screenMin = Str("%d 分钟", "%d min")
    /**
     * Describes two idle stages. After the dim time the screen drops to the dimmed level, after
     * the off time it goes dark. A touch while dimmed acts at once, while a touch when off only
     * wakes the screen.
     */
    val screenHint = Str(
        "闲置到「变暗时间」屏幕降到变暗亮度，到「息屏时间」熄灭；变暗时操作直接生效，息屏时第一下只点亮",
        "Idle this long, the screen dims, then goes off. Dimmed, a touch acts at once; off, the first touch only wakes it",
    )
    /**
     * Used when the coaster has sent no screen settings, which the text puts down to older
     * firmware.
     */
    val screenUnknown = Str("杯垫还没有报告当前设置（固件较旧）", "The coaster has not reported its settings (older firmware)")
    private val screenOfflineValue = Str("杯垫离线，读不到当前设置", "The coaster is offline; its settings cannot be read")

    val screenDimGroup = Str("变暗与息屏", "Dimming and screen off")
    /**
     * The placeholders swap order between languages: Chinese reads %m then %p, English %p then %m.
     * One positional argument list cannot serve both, and %m and %p are not conversions
     * java.util.Formatter accepts, so both are replaced by name. With "5 分钟" for %m and "30%" for
     * %p, the Chinese gives "5 分钟后降到 30%".
     */
    val screenDimsAt = Str("%m后降到 %p", "dims to %p after %m")
    val screenNoDim = Str("不变暗", "never dims")
    /**
     * Uses only %m. screenNoDim and screenNoOff are the wording for the never case of each stage.
     */
    val screenOffAt = Str("%m后息屏", "off after %m")
    val screenNoOff = Str("不息屏", "never goes off")

    val thermalGroup = Str("温控", "Temperature control")
    val cupComp = Str("杯内温度补偿", "Drink-temperature compensation")
    val cupCompHint = Str(
        "让杯里的液体到目标，而不只是导热板；程序运行时自动打开",
        "Brings the drink to the target, not just the plate; a running program turns it on",
    )
    val cupPct = Str("补偿系数", "Compensation factor")
    private val cupPctHint = Str(
        "杯子漏热的倍数，默认 100 % 按单层不锈钢杯约 300 ml。保温时液体总偏一点就调高，过了就调低；0 % 只拉近、不补偿保温",
        "How fast the cup loses heat; 100 % is a single-wall steel cup of about 300 ml. Raise it if the drink always ends a little short, lower it if it overshoots; 0 % only pulls in",
    )

    val needsNewerFw = Str("需要更新杯垫固件", "Needs a newer coaster firmware")

    val autoOffDefault = Str("默认自动关闭", "Default auto-off")
    /**
     * Says any operation restarts the idle count and that the count only applies while temperature
     * control is on. autoOffNever is the never choice.
     */
    val autoOffHint = Str(
        "温控开着、这么久没有任何操作，就自动关闭；任何操作都会重新计时",
        "With temperature control on and nothing touched for this long, it switches off; any touch restarts the count",
    )
    val autoOffNever = Str("从不", "Never")
    private val autoOffHours = Str("%d 小时", "%d h")
    private val autoOffMinutes = Str("%d 分钟", "%d min")

    val fanCaps = Str("风扇上限", "Fan limits")
    /**
     * The English keeps the Chinese name 风扇最高转速 for the engineering limit it refers to. The limits
     * are given in rpm.
     */
    val fanCapsHint = Str(
        "各模式风扇最多转多快，按转速设。调低更安静，散热端更热、降温更慢，不影响安全；范围跟着工程限值里的「风扇最高转速」",
        "How fast each mode may run the fan, in rpm. Lower is quieter, with a hotter heatsink and slower cooling, never unsafe; the range follows 风扇最高转速 in the engineering limits",
    )

    val tempUnit = Str("温度单位", "Temperature unit")
    private val binding = Str("绑定", "Ownership")

    val watchlistNone = Str("还没有自选", "No symbols yet")
    /**
     * %d is the number shown and %n the total, in the same order in both texts.
     * java.util.Formatter reads %n as a line separator, so %n here is replaced as plain text: 3
     * and 7 give "显示 3 / 7 支". The same holds for libraryCount, frameSelected and the
     * sharing-limit texts.
     */
    val watchlistShownOf = Str("显示 %d / %n 支", "%d of %n shown")

    val roomTemp = Str("室温", "Room")
    val roomRh = Str("湿度", "Humidity")

    val pickPicture = Str("选择图片", "Choose a picture")
    private val pickPictureHint = Str("从图库挑一张，预览、摆好位置再发送", "Pick one from the library, preview and arrange, then send")
    private val manageLibrary = Str("管理图库", "Manage library")

    private val brightness = Str("屏幕亮度", "Screen brightness")
    private val brightnessHint = Str(
        "和杯垫上快捷面板里的是同一个设置。",
        "The same setting as the coaster's own quick panel.",
    )

    val networkError = Str("连不上服务器", "Cannot reach the server")
    val retry = Str("重试", "Retry")
    val pressBackAgain = Str("再按一次返回退出", "Press back again to exit")

    private val bleDesktop = Str(
        "桌面版没有蓝牙，添加设备请用手机 App。",
        "The desktop build has no Bluetooth. Add a coaster from the phone app.",
    )
    val bleNoHardware = Str("这台设备没有蓝牙", "This device has no Bluetooth")
    val bleTurnedOff = Str("蓝牙没开", "Bluetooth is off")
    val blePermission = Str("需要蓝牙权限才能找到杯垫", "Bluetooth permission is needed to find a coaster")
    /**
     * Unlike blePermission, this case tells the user the system will not ask again and sends them
     * to the system settings page.
     */
    val blePermissionDenied = Str(
        "蓝牙权限被拒绝了，系统不会再弹窗。请到设置里手动允许「附近的设备」。",
        "Bluetooth permission was refused and the system will not ask again. Allow \"Nearby devices\" in Settings.",
    )
    val openSystemSettings = Str("打开权限设置", "Open Settings")
    val bleAllow = Str("允许蓝牙权限", "Allow Bluetooth")

    val permissions = Str("权限", "Permissions")

    val permBluetooth = Str("附近的设备（蓝牙）", "Nearby devices (Bluetooth)")

    val permRadio = Str("蓝牙开关", "Bluetooth")
    val permGranted = Str("已允许", "Allowed")
    val permDenied = Str("未允许", "Not allowed")
    val permRadioOn = Str("已开启", "On")
    val permRadioOff = Str("已关闭", "Off")

    /**
     * Names the two Bluetooth uses: adding a coaster to the account and changing its Wi-Fi. It
     * also says tapping a permission row opens the matching system page.
     */
    val permHint = Str(
        "添加杯垫（绑定到账号）和配网（改杯垫的 Wi-Fi）时用到，都走蓝牙。点一行进入对应的系统设置。",
        "Used when adding a coaster (linking it to your account) and for network setup (the coaster's Wi-Fi) — both over Bluetooth. Tap a row to open that system page.",
    )

    val addTitle = Str("添加杯垫", "Add a coaster")
    val scanning = Str("正在搜索…", "Looking…")
    private val scan = Str("搜索杯垫", "Search")
    val rescan = Str("重新搜索", "Search again")

    // UI strings (Chinese, English) for the coaster's Wi-Fi setup, pairing, connection and
    // cloud activation screens.
    val nearby = Str("附近的杯垫", "Nearby coasters")
    val coasterKind = Str("霜焰杯垫", "Frostflare coaster")
    /**
     * Three signal labels. Only the weak one asks the user to move closer.
     */
    val signalStrong = Str("信号强", "Strong signal")
    val signalFair = Str("信号中", "Fair signal")
    val signalWeak = Str("信号弱，靠近一点", "Weak signal — move closer")

    val wifiNetworks = Str("Wi-Fi 网络", "Wi-Fi networks")
    /**
     * The limit of 5 remembered networks also appears in both texts of wifiReplaced, so the two
     * must change together.
     */
    val wifiManageHint =
        Str(
            "杯垫记住的 Wi-Fi（最多 5 个）。通过蓝牙修改，要站在杯垫旁边，杯垫没网也能改",
            "The networks the coaster remembers (up to 5). Changed over Bluetooth next to the coaster — works even when it is offline"
        )
    val wifiManage = Str("配网", "Network setup")
    val wifiPrepareTitle = Str("先在杯垫上打开配网", "First, open network setup on the coaster")
    /**
     * Each language holds three numbered steps separated by \n, so the text needs a multi-line
     * display. The English keeps the coaster's Chinese path and its 配网 label, and spells the
     * countdown as "five minutes" where the Chinese uses the digit.
     */
    val wifiPrepareSteps =
        Str(
            "1. 在杯垫屏幕上从顶端下滑，打开 设置 › 连接 › Wi-Fi\n2. 杯垫显示「配网」，开始 5 分钟倒计时\n3. 手机放在杯垫旁边，点下面的按钮",
            "1. On the coaster, swipe down from the top and open 设置 › 连接 › Wi-Fi\n2. It shows 配网 (network setup) and counts down five minutes\n3. Keep the phone next to it and tap the button below"
        )
    /**
     * Explains why the coaster's Bluetooth has to be opened by hand first: the text says Bluetooth
     * and Wi-Fi share one antenna.
     */
    val wifiPrepareWhy =
        Str(
            "平时杯垫的蓝牙是关着的：蓝牙和 Wi-Fi 共用一根天线，一直开着会让杯垫连不上服务器",
            "The coaster's Bluetooth is normally off: it shares one antenna with Wi-Fi, and left on it keeps the coaster from reaching the server"
        )
    val wifiFind = Str("杯垫在倒计时了，开始查找", "It is counting down — find it")
    val wifiFinding = Str("正在附近找这台杯垫…", "Looking for this coaster nearby…")
    val wifiConnecting = Str("正在通过蓝牙连接…", "Connecting over Bluetooth…")
    val wifiRemembered = Str("杯垫记住的网络", "Remembered on the coaster")
    val wifiNow = Str("正在使用", "In use")
    val wifiTrying = Str("正在连接", "Connecting")
    val wifiOffline = Str("杯垫现在没有连上任何网络", "The coaster is not on any network right now")
    val wifiNone = Str("还没有记住任何网络", "No networks remembered yet")
    val wifiUse = Str("换到它", "Use")
    val wifiForget = Str("删除", "Forget")
    val wifiAddTitle = Str("添加网络", "Add a network")
    /**
     * The phone lists only 2.4 GHz networks here, the band that wifi5gHint and errWifiNotFound say
     * the coaster joins.
     */
    val wifiScan = Str("搜索附近的 2.4 GHz 网络", "Find nearby 2.4 GHz networks")
    val wifiScanning = Str("手机正在搜索…", "The phone is searching…")
    val wifiScanNone =
        Str("附近没有 2.4 GHz 网络；隐藏网络请在下面手动输入名称", "No 2.4 GHz networks nearby; type a hidden network's name below")
    /**
     * Two separate Android cases get separate texts: location permission missing here, and the
     * location switch off in wifiScanLocationOff. Both offer typing the network name instead.
     */
    val wifiScanNeedsLocation =
        Str(
            "安卓要求有位置权限才能列出 Wi-Fi（只用来列网络）；也可以在下面手动输入名称",
            "Android needs location permission to list Wi-Fi (used only for the list); or type the name below"
        )
    val wifiScanLocationOff =
        Str(
            "请打开手机的「位置信息」开关，安卓关着它时搜不到 Wi-Fi；也可以手动输入名称",
            "Turn on the phone's Location: Android lists no Wi-Fi without it. Or type the name below"
        )
    val wifiScanUnsupported = Str("这里搜不了 Wi-Fi，请手动输入名称", "Cannot search for Wi-Fi here; type the name below")
    val wifiSave = Str("保存到杯垫", "Save to coaster")
    val wifiSaved = Str("已保存到杯垫", "Saved on the coaster")
    /**
     * %s is the name of the network that was dropped to make room. The Chinese puts it after "已满 5
     * 个", the English after "It was full".
     */
    val wifiReplaced =
        Str("已保存；已满 5 个，替换了最久没用的「%s」", "Saved. It was full, so \"%s\" (the least used) was replaced")
    val errCoasterBound =
        Str(
            "这台杯垫还绑定着一个账号。先在杯垫上 设置 › 连接 › 账号 解除绑定（会恢复出厂，清除原账号的数据），再添加",
            "This coaster is still linked to an account. Unlink it on the coaster first (设置 › 连接 › 账号 — this resets it and clears the old account's data), then add it"
        )
    val errBindFailed = Str("杯垫没有接受绑定，请再试一次", "The coaster did not accept the link; try again")
    /**
     * %1 is the network that could not be joined and %2 the one the coaster went back to, in the
     * same order in both texts. Neither is a valid java.util.Formatter conversion, so both are
     * replaced by name: "Home" and "Office" give "Could not join "Home" (password or signal?); the
     * coaster went back to "Office"".
     */
    val wifiJoinFailedBack =
        Str("没连上「%1」（密码或信号？），杯垫回到了「%2」", "Could not join \"%1\" (password or signal?); the coaster went back to \"%2\"")
    val wifiJoinFailed = Str("杯垫还没连上「%s」：检查密码，确认它是 2.4 GHz、信号够强", "The coaster has not joined \"%s\": check the password, that it is 2.4 GHz, and the signal")
    val wifiJoined = Str("杯垫已连上「%s」", "The coaster joined \"%s\"")
    val wifiNotNearby = Str("没找到这台杯垫：确认它屏幕上的「配网」还在倒计时，手机靠近一点", "Could not find this coaster: check its 配网 card is still counting down, and move closer")
    /**
     * The limit is counted in bytes, not characters, so a name made of multibyte characters
     * reaches 32 sooner. An empty name is refused too.
     */
    val wifiBadSsid = Str("网络名称不能为空，也不能超过 32 个字节", "The network name must be 1–32 bytes")
    val wifiLost = Str("蓝牙连接断了，再试一次", "The Bluetooth link dropped; try again")
    val wifiRetry = Str("再找一次", "Try again")

    val noneFound = Str("没找到杯垫", "No coasters found")
    val noneFoundHint =
        Str(
            "把手机靠近杯垫，并确认它在配对状态（屏幕上有配对卡片和倒计时）。",
            "Hold the phone near the coaster and check it is in pairing mode (a pairing card with a countdown on its screen)."
        )
    val wifiName = Str("Wi-Fi 名称", "Wi-Fi name")
    val wifiPassword = Str("Wi-Fi 密码", "Wi-Fi password")
    val wifi5gHint = Str("杯垫只支持 2.4G Wi-Fi", "The coaster only joins 2.4 GHz Wi-Fi")
    private val stepConnect = Str("连接杯垫", "Connecting")
    private val stepWifi = Str("配置 Wi-Fi", "Joining Wi-Fi")
    private val stepBind = Str("绑定到账号", "Adding to your account")
    val addDone = Str("添加完成", "Done")
    val errWifiBadPassword = Str("Wi-Fi 密码不对", "Wrong Wi-Fi password")
    val errWifiNotFound = Str("找不到这个 Wi-Fi（杯垫只支持 2.4G）", "That network was not found — the coaster only joins 2.4 GHz")
    val errWifiFailed = Str("杯垫没能连上这个 Wi-Fi。确认密码、确认是 2.4G，并看看路由器是否拦截了新设备，然后再试", "The coaster could not join this network. Check the password and that it is 2.4 GHz, and whether the router blocks new devices, then try again")
    val errPop = Str("配对码不对", "That pairing code is wrong")
    val errBleTimeout = Str("杯垫没有响应，靠近一点再试", "The coaster did not answer — move closer and try again")
    val errNotACoaster = Str("这不是一台霜焰杯垫", "That is not a Frostflare coaster")

    /**
     * Four step labels for adding a coaster: connect, activation check, Wi-Fi, done.
     */
    val guideConnect = Str("连接", "Connect")
    val guideActivate = Str("激活检查", "Activation")
    val guideWifi = Str("配网", "Wi-Fi")
    val guideDone = Str("完成", "Done")
    val connectIntroTitle = Str("在杯垫上打开配对", "Open pairing on the coaster")
    /**
     * Separates a new coaster, which waits for the phone once plugged in, from a used one, where
     * pairing is opened at 设置 › 连接 › 配对. The English keeps that path in Chinese.
     */
    val connectIntro =
        Str(
            "新杯垫插上电就在等手机连接；用过的杯垫在 设置 › 连接 › 配对 打开。手机放在杯垫旁边。",
            "A new coaster waits for the phone as soon as it is plugged in; on one that has been used, open 设置 › 连接 › 配对. Keep the phone next to it."
        )
    val connectThis = Str("连接这台杯垫", "Connect to this coaster")
    val connectingInfo = Str("正在连接杯垫，读取序列号…", "Connecting and reading the serial number…")
    val serialLabel = Str("序列号", "Serial number")
    val checkingActivation = Str("正在确认云端激活…", "Checking cloud activation…")
    val activatedOk = Str("云端已激活", "Cloud activated")
    val notActivatedTitle = Str("这台杯垫的云端功能还没有激活", "This coaster's cloud features are not activated yet")
    /**
     * The same split appears in bannerNotActivatedBody and the cashier feature list: local cooling
     * and heating are free, while remote control, weather and watchlist, pictures and updates need
     * activation.
     */
    val notActivatedBody =
        Str(
            "制冷制热等基础功能已经免费可用；云端（App 遥控、天气与自选、图片、远程升级）需要为这台杯垫激活一次，终身有效。",
            "Cooling, heating and everything the coaster does on its own are already free. The cloud — remote control, weather and watchlist, pictures, remote updates — is activated once for this coaster, for life."
        )
    /**
     * %s is the whole price as text, so amount and currency both come from the caller: "12.00"
     * gives "激活 12.00" and "Activate · 12.00". activate is the wording without a price.
     */
    val activateWithPrice = Str("激活 %s", "Activate · %s")
    val activate = Str("激活", "Activate")
    val recheck = Str("重新检查", "Check again")
    val localOnly = Str("先不联网，只在本地使用", "Skip for now — use it without the cloud")
    val checkUnreachableTitle = Str("连不上服务器，没能确认激活", "Could not reach the server to check activation")
    /**
     * Tells the user a failed check is not the same as "not activated"; the only advice is to
     * check the phone's connection.
     */
    val checkUnreachableBody = Str("这不代表没有激活。检查手机的网络，然后重试。", "That does not mean it is not activated. Check the phone's connection and try again.")
    /**
     * The activation check asks for a one-minute wait, while codeTooMany asks for an hour. They
     * are separate texts for separate limits.
     */
    val checkRateLimited = Str("查得太频繁，稍等一分钟再试", "Checked too often — wait a minute and try again")
    val reconnecting = Str("正在重新连接杯垫…", "Reconnecting to the coaster…")
    val windowClosedTitle = Str("杯垫的配对已经结束", "The coaster's pairing has ended")
    /**
     * Says the activation is already confirmed, so only pairing has to be reopened on the coaster.
     * errOtherCoaster covers the case where a different coaster answers the reconnect.
     */
    val windowClosedBody =
        Str(
            "在杯垫上重新打开配对（设置 › 连接 › 配对），手机放在旁边，然后点「重新连接」。激活已经确认，不用再查。",
            "Open pairing on the coaster again (设置 › 连接 › 配对), keep the phone next to it, then tap Reconnect. The activation is already confirmed."
        )
    val reconnect = Str("重新连接", "Reconnect")
    val errOtherCoaster = Str("连上的不是刚才那台杯垫，请从头再来", "That is not the coaster from before — please start again")
    val wifiAndBind = Str("连接 Wi-Fi 并绑定", "Join Wi-Fi and link")
    val subWrite = Str("写入 Wi-Fi", "Send Wi-Fi")
    val subJoin = Str("杯垫连网", "Coaster joins")
    val subBind = Str("绑定账号", "Link account")
    /**
     * subWrite, subJoin and subBind name three sub-steps of joining Wi-Fi and linking. This text
     * warns that the join step can take about half a minute.
     */
    val subJoinSlow = Str("杯垫连上 Wi-Fi 可能要半分钟", "Joining Wi-Fi can take half a minute")
    val errBindNotActivated = Str("服务器说这台杯垫还没有激活（可能刚被撤销）", "The server says this coaster is not activated (it may just have been revoked)")
    /**
     * Says one serial number can be online under only one account at a time. It differs from
     * errCoasterBound, which asks the user to unlink on the coaster first.
     */
    val errBindInUse = Str("这个序列号此刻正在另一个账号下在线。一台杯垫同时只能在一处在线；如果这台是你的，请联系我们。", "This serial number is online under another account right now. A coaster can only be online in one place; if this one is yours, please contact us.")

    val doneBody = Str("杯垫已经连上 Wi-Fi，绑定到了你的账号。", "The coaster is on Wi-Fi and linked to your account.")
    val openDevice = Str("进入设备页", "Open the coaster")

    // 收银/权益
    val cashierTitle = Str("激活云端功能", "Activate cloud features")
    val cashierIncludes = Str("激活后可以用", "What it unlocks")
    val featRemote = Str("App 遥控与设置", "Remote control and settings")
    val featFeeds = Str("天气与自选", "Weather and watchlist")
    val featPictures = Str("图片与图片市场", "Pictures and the picture market")
    val featOta = Str("远程升级", "Remote firmware updates")
    private val lifetime = Str("一次付费，终身有效，跟着这台杯垫走", "Pay once, for life — it stays with this coaster")
    val priceOnce = Str("一次性", "one-time")
    val goPay = Str("前往支付", "Go to payment")
    val priceLoading = Str("正在取价格…", "Getting the price…")
    val priceFailed = Str("没取到价格", "Could not get the price")
    val noInAppPay = Str("暂时不能在 App 里付款，可以使用激活码", "Paying in the app is not available yet — you can use an activation code")
    val waitingPayment = Str("正在等待支付结果…", "Waiting for the payment…")
    val waitingHint = Str("付款完成后回到这里，会自动确认", "Come back here after paying; it confirms by itself")
    val waitTimedOut = Str("还没收到付款结果。付过的话，稍等一会儿再点下面的按钮", "No payment has arrived yet. If you paid, wait a moment and tap the button below")
    val paidRecheck = Str("我已支付，重新检查", "I've paid — check again")
    val notYetPaid = Str("还没有收到这台杯垫的付款", "No payment for this coaster has arrived yet")
    val haveCode = Str("已有激活码？", "Have an activation code?")
    val redeem = Str("兑换", "Redeem")
    /**
     * codePlaceholder and codeLen both fix a code at 16 characters, so changing the length means
     * editing both.
     */
    val codePlaceholder = Str("输入 16 位激活码", "Enter the 16-character code")
    val codeLen = Str("激活码是 16 位字母和数字", "An activation code is 16 letters and digits")
    val codeBad = Str("激活码不对，检查一下", "That code is not right — check it")
    val codeUsed = Str("这个激活码已经用过了", "That code has already been used")
    val codeVoided = Str("这个激活码已作废", "That code has been voided")
    val codeTooMany = Str("试得太多了，一小时后再试", "Too many tries — try again in an hour")
    /**
     * Says the code was not used because the coaster was already activated. It is distinct from
     * codeUsed, where the code itself is spent.
     */
    val codeAlreadyActive = Str("这台杯垫已经激活了，激活码没有用掉", "This coaster is already activated; the code was not used")
    val returning = Str("正在返回…", "Going back…")
    val taobaoLink = Str("想更便宜？直接在淘宝向我们购买激活，免去高额的交易手续费", "Want it cheaper? Buy the activation from us directly on Taobao and skip the payment platform's hefty fee")
    val whyPaid = Str("为什么收费：开发和服务器维护都有成本。杯垫的基础功能已经免费；买我们成品杯垫的，出厂就带终身激活。App 内支付要付给支付平台一笔手续费，所以比直接向我们购买贵一点。",
                      "Why it costs anything: development and keeping the servers running cost money. Everything the coaster does on its own is already free, and finished coasters we sell come activated for life. Paying in the app carries the payment platform's fee, so it costs a little more than buying from us directly.")

    val chipNotActivated = Str("未激活", "Not activated")

    // 供电与激活状态的告警
    val bannerNoSupply = Str("没有接 12 V 电源", "No 12 V supply")
    val bannerNoSupplyBody = Str("杯垫只靠 USB 供电，不能制冷或制热。检查 12 V 适配器和 DC 插头，接好后会自动恢复。", "The coaster is on USB power only and cannot cool or heat. Check the 12 V adapter and its plug; it recovers by itself once connected.")
    val bannerWeakSupply = Str("电源功率不够", "Supply too weak")
    /**
     * The title speaks of a 12 V adapter being too weak, while the body recommends a 13 V / 6 A
     * one. The same figures are written in both languages.
     */
    val bannerWeakSupplyBody = Str("12 V 适配器太小，杯垫不会启动制冷制热。换一个 13 V / 6 A 的适配器。", "The 12 V adapter is too small for the coaster to start cooling or heating. Use a 13 V / 6 A adapter.")
    val bannerBrake = Str("供电保护中", "Supply protection")
    val bannerBrakeBody = Str("刚刚发生过掉电，硬件保护暂时不让开机；电压稳定后会自动解除。", "The supply just dropped out and the hardware protection is holding; it clears by itself once the voltage is steady.")
    val bannerNotActivated = Str("云端功能未激活", "Cloud not activated")
    val bannerNotActivatedBody = Str("杯垫本身照常制冷制热；App 遥控、天气自选、图片和远程升级要为它激活一次", "The coaster works on its own; remote control, weather, pictures and updates need a one-time activation")

    // 注册/登录
    val register = Str("注册", "Create an account")
    val haveAccount = Str("已有账号？登录", "Have an account? Sign in")
    val noAccount = Str("没有账号？注册", "No account? Create one")
    val sendCode = Str("获取验证码", "Email me a code")
    val codeSent = Str("验证码已发到邮箱", "Code sent — check your inbox")
    val emailCode = Str("邮箱验证码", "Email code")
    /**
     * passwordRule and errWeakPassword carry the same six-character minimum, with identical
     * Chinese texts, so both must change together.
     */
    val passwordRule = Str("密码至少 6 位", "At least 6 characters")
    val errEmailTaken = Str("这个邮箱已经注册过了", "That email already has an account")
    val errBadCode = Str("验证码不对或已过期", "That code is wrong or has expired")
    val errWeakPassword = Str("密码至少 6 位", "Password must be at least 6 characters")
    val errInvalidEmail = Str("邮箱格式不对", "That is not a valid email address")
    val errCodeCooldown = Str("刚发过一封，稍等一会儿再试", "A code was just sent; wait a moment before asking again")
    val errDisposable = Str("不支持临时邮箱", "Disposable email addresses are not accepted")

    // 相册
    private val pictures = Str("背景图片", "Pictures")
    val addPicture = Str("添加图片", "Add a picture")
    val library = Str("图库", "Pictures")

    val tabDevices = Str("设备", "Coasters")
    val tabSettings = Str("设置", "Settings")
    val help = Str("帮助", "Help")
    val helpHint = Str("App 和杯垫的使用说明", "How the app and the coaster work")
    val wikiApp = Str("App", "App")
    val wikiDevice = Str("杯垫", "Coaster")
    val wikiAppBlurb = Str("手机上的每一处：账号、设备页、设置、自选、图库", "Every part of the phone app: account, coaster page, settings, watchlist, pictures")
    val wikiDeviceBlurb = Str("杯垫本身：旋钮、触摸、各页、设置、配对与配网、故障", "The coaster itself: knob, touch, pages, settings, pairing and network setup, faults")
    val wikiSearch = Str("搜索，比如「长按」「配网」", "Search, e.g. \"hold\", \"Wi-Fi\"")
    val wikiNoResults = Str("没有找到「%s」；试试另一组，或换个词", "Nothing for \"%s\"; try the other group or another word")
    val version = Str("版本", "Version")
    val checkUpdate = Str("检查更新", "Check for updates")
    val updateTitle = Str("有新版本", "Update available")
    /**
     * %s takes the new version as text and appears once in each language.
     */
    val updateBody = Str("霜焰 %s 可以更新了。", "Frostflare %s is available.")
    val updateMandatory = Str("这个版本已不再受支持，需要更新后才能继续使用。", "This version is no longer supported; please update to continue.")
    val updateNow = Str("下载更新", "Download")
    val updateLater = Str("稍后", "Later")
    val updatePause = Str("暂停", "Pause")
    val updateInstall = Str("安装", "Install")
    /**
     * "%%" is java.util.Formatter's escape for a literal percent sign, so String.format with 42
     * gives "正在下载… 42%". Replacing %d as plain text instead would leave "%%" on screen.
     */
    val updateDownloading = Str("正在下载… %d%%", "Downloading… %d%%")
    val updateCurrent = Str("已经是最新版本", "You have the latest version")
    /**
     * A download that fails its check is deleted. updateInterrupted, by contrast, keeps the
     * fetched part so a second tap resumes.
     */
    val updateCorrupt = Str("安装包校验失败，已删除，请重新下载", "The download failed its integrity check and was removed; download it again")
    val updateInterrupted = Str("下载中断了，已下载的部分会保留，再点一次继续", "The download was interrupted; what was fetched is kept, tap again to resume")
    val updateChecking = Str("正在检查…", "Checking…")

    val close = Str("关闭", "Close")
    private val connecting = Str("连接中", "Connecting")
    val openWatchlist = Str("去自选", "Open Watchlist")
    private val openLibrary = Str("去图库", "Open Pictures")
    /**
     * Says the library belongs to the account and that deleting a picture does not remove it from
     * a coaster already showing it. deletePictureConfirm repeats that promise.
     */
    val libraryHint = Str("图库属于账号，每台杯垫在自己的页面里从这里选背景。删掉一张，已经显示它的杯垫不受影响。",
                          "The library is your account's; each coaster picks its background from it on its own page. Removing one does not take it off a coaster already showing it.")
    val pictureAdded = Str("已加入图库", "Added to the library")
    val backgroundTitle = Str("背景图片", "Background picture")
    val pickMine = Str("我的图库", "My library")
    val useThisPicture = Str("用这张", "Use this")
    val pickMarketHint = Str("加到图库后直接打开预览，调好再发送到这台杯垫", "Adding one opens its preview, to arrange and send to this coaster")
    val pickMarketOffline = Str("杯垫离线：可以先加到图库，上线后再发送", "The coaster is offline: add to your library now, send once it is back")
    val pickEmptyHint = Str("图库里还没有图片：从市场挑一张，或到「图库」页添加自己的", "The library is empty: pick one from the market, or add your own on the Pictures tab")
    val picturesHint = Str("点一张先预览，调好时间、日期、天气再发送到杯垫；添加和删除在「图库」页", "Tap one to preview it with the clock, date and weather, then send it; add and remove on the Pictures tab")
    val picPreviewTitle = Str("预览", "Preview")
    private val picPreviewHint = Str("这就是杯垫自定义页上的样子。时间、日期、天气的开关和颜色会和图片一起发送。",
                             "This is how the coaster's custom page will look. The clock, date and weather settings go with the picture.")
    val overlayTime = Str("时间", "Clock")

    // 自定义页的样式
    val customStyleHintLong = Str("只改背景和时间、日期、天气的显示，不发送图片。", "Changes only the background and the clock, date and weather — no picture is sent.")
    val overlayBg = Str("背景", "Background")
    val bgBlack = Str("纯黑", "Black")
    val bgGradient = Str("渐变", "Gradient")
    val bgStars = Str("星野", "Stars")
    val bgPhoto = Str("图片", "Picture")
    /**
     * Labels the picture background choice that reuses the picture already stored on the coaster,
     * so no new picture is sent.
     */
    val bgUseStored = Str("用杯垫上已有的图片", "Uses the picture already on the coaster")
    val customStyle = Str("自定义页样式", "Custom page style")
    val customStyleHint = Str("背景、时间、日期、天气——不换图片", "Background, clock, date, weather — without sending a picture")
    val customStyleSent = Str("样式已发送到杯垫", "Style sent to the coaster")
    val picShown = Str("已显示在杯垫上", "Now showing on the coaster")

    /**
     * Covers a send the coaster has not confirmed yet. The text allows a few minutes before
     * suggesting resend.
     */
    val picUnconfirmed = Str("图片已发出，杯垫还没确认收到——可能需要几分钟同步；一直没有的话再发一次",
        "The picture was sent but the coaster has not confirmed it — it can take a few minutes; if it never shows, send it again")
    val picConfirming = Str("等待杯垫确认收到…", "Waiting for the coaster to confirm…")
    val resend = Str("重发", "Send again")

    val overlayDate = Str("日期", "Date")
    val overlayWeather = Str("天气", "Weather")

    /**
     * Only the temperature and city text take this colour. The text says the weather icon keeps
     * colours of its own.
     */
    val overlayWeatherColor =
        Str(
            "天气文字颜色（温度和城市；图标按天气自己着色）",
            "Weather text colour (temperature and city; the icon is coloured by the weather)",
        )
    val colorWhite = Str("白", "White")
    val colorFrost = Str("霜蓝", "Frost")
    val colorFlame = Str("焰橙", "Flame")
    val colorAmber = Str("琥珀", "Amber")
    val colorGrey = Str("灰", "Grey")

    /**
     * Both texts say items snap near the edges and the centre lines while dragged.
     */
    val dragHint = Str(
        "按住时间、日期或天气拖动；靠近边缘和中线会自动对齐",
        "Press and drag the clock, date or weather; edges and centre lines snap",
    )
    val resetPositions = Str("重置位置和大小", "Reset positions and sizes")
    val overlaySize = Str("大小", "Size")

    val editOverlay = Str("编辑叠加", "Edit overlay")
    val overlayTitleNew = Str("设置叠加", "Overlay")
    val overlayHintNew = Str(
        "时间、日期、天气摆在哪、多大、什么颜色——跟着这张图一起存进图库，发到杯垫时就是这样。",
        "Where the time, date and weather sit, how big and in what colour — saved with this picture and used whenever it goes to a coaster.",
    )
    /**
     * overlayHintImage, overlayHintListing and overlayHintSend describe three places an overlay
     * edit can go: saved to the picture, applied to a market listing at once without review, or
     * sent to one coaster without saving back.
     */
    val overlayHintImage = Str(
        "保存到这张图，下次发到任何杯垫都按这个。不会立即发到杯垫。",
        "Saved to this picture for every coaster you send it to. Nothing is sent now.",
    )
    val overlayHintListing = Str(
        "改的是市场里这一条的叠加，立即生效，不需要审核；别人以后加进图库时就是这样。",
        "Changes this listing's overlay at once, without review; it is what people get when they add it.",
    )
    val overlayHintSend = Str(
        "以这张图自己的叠加为起点，可以再调；这里的改动只发给这台杯垫，不存回图库。",
        "Starts from this picture's own overlay; changes here go to this coaster only and are not saved to the picture.",
    )
    val overlaySaved = Str("叠加已保存", "Overlay saved")

    val renameShareTitle =
        Str("改名（已上架的要重新审核）", "Rename (a live listing is reviewed again)")
    /**
     * The English also wraps %s in the Chinese corner brackets 「」, unlike savedName, whose English
     * uses straight double quotes.
     */
    val renamePending =
        Str("新名字「%s」审核中，通过前市场里还是现在的名字", "New name 「%s」 in review; the market shows the current one until then")
    val renameRefused = Str("改名未通过：%s", "Rename refused: %s")
    val renameRefusedNoReason = Str("改名未通过", "Rename refused")
    val renameSubmitted = Str("新名字已提交审核", "New name sent for review")
    val renamed = Str("已改名", "Renamed")
    val sendToCoaster = Str("发送到杯垫", "Send to coaster")
    val weatherNoCityTitle = Str("这台杯垫还没有天气城市", "This coaster has no weather city")
    /**
     * %s is the coaster's name. The text also says the weather shown in the preview is only a
     * sample.
     */
    val weatherNoCityBody = Str(
        "「%s」收不到天气，叠加的天气不会显示在杯垫上。这里的天气是示例。",
        "\"%s\" gets no weather, so the weather overlay will not show on the coaster. The weather here is a sample.",
    )
    val setCity = Str("去设置城市", "Set the city")
    val weatherUnavailable = Str(
        "暂时取不到天气，这里是示例；天气一到，杯垫上就会显示。",
        "The weather could not be fetched just now, so this is a sample; the coaster shows it as soon as it arrives.",
    )
    val weatherSampleOnly = Str(
        "天气是示例：每台杯垫显示它自己城市的天气。",
        "The weather is a sample: each coaster shows its own city's weather.",
    )

    val picLoadingFull = Str("正在加载原图…", "Loading the full picture…")
    /**
     * %d is the frame count: 12 gives "12 帧动图" and "Animation, 12 frames".
     */
    val picFrames =
        Str("%d 帧动图", "Animation, %d frames")
    val picStill = Str("静态图", "Still")
    val picAdded = Str("添加于 %s", "Added %s")
    private val layoutFailed = Str(
        "时间/日期/天气设置没有发到杯垫",
        "The clock/date/weather settings did not reach the coaster",
    )
    private val picturesOffline =
        Str("杯垫离线，上线后才能换图", "The coaster is offline; pictures can be sent once it is back")
    /**
     * Only the market version of this message, errLibraryFullMarket, names the limit of 50.
     */
    val libraryFull = Str("图库已经满了——先删掉一张再添加", "The library is full; remove one to add another")
    val bgOffline =
        Str("杯垫离线，图片没有发出", "The coaster is offline; the picture was not sent")
    private val bgSent = Str("已发送到杯垫", "Sent to the coaster")
    private val bgSelected = Str("杯垫上已有这张，已切换", "The coaster already had it; switched")
    val cancel = Str("取消", "Cancel")
    val deletePictureConfirm =
        Str(
            "从图库删除这张图片？已经显示它的杯垫不受影响。",
            "Remove this picture from the library? Coasters already showing it keep it.",
        )
    val picDecoding = Str("正在读取图片…", "Reading the picture…")
    /**
     * The 560×170 size also appears in cropStillInfo, so the two must stay in step if the size
     * changes.
     */
    val picCompressing = Str("正在压缩到 560×170…", "Compressing to 560×170…")
    val picUploading = Str("正在上传…", "Uploading…")
    val picSaving = Str("正在保存…", "Saving…")
    val dewGuard = Str("防凝露", "Anti-condensation")
    val dewGuardHint = Str(
        "制热时散热器不低于露点。潮湿时回暖变慢、可能热不到高温；风扇始终不超过上限",
        "While heating, the heatsink stays above the dew point. Slower, and maybe not as hot, when humid; the fan stays within its limit",
    )
    val dewGuardNeedsFw = Str("需要杯垫固件 0.5.2 或更新", "Needs coaster firmware 0.5.2 or later")

    val picSending = Str("正在发送到杯垫…", "Sending to the coaster…")
    val picUnreadable = Str("读不了这张图片", "That picture could not be read")
    val picSomeUnreadable = Str("有几张读不了，已跳过", "Some pictures could not be read and were skipped")
    val picTooBig =
        Str("压缩后仍放不进杯垫的存储，换一张简单些的图", "Even compressed it does not fit the coaster's storage; try a simpler picture")

    val cropTitle = Str("调整画面", "Frame it")
    val cropHint = Str(
        "拖动移动 · 双指缩放 · 双击在「填满」和「整张」之间切换。缩小后空出的地方是黑的，可以再加一张放上去。",
        "Drag to move · pinch to zoom · double-tap toggles fill and whole. What it does not cover stays black — add another picture there.",
    )
    val cropStillInfo = Str("静态图，将压缩为 560×170 JPEG", "A still; it becomes a 560×170 JPEG")
    /**
     * %d is the frame count. The text warns that frames are dropped when the animation does not
     * fit.
     */
    val cropAnimInfo =
        Str("动图 %d 帧；放不下时会自动减帧", "An animation of %d frames; frames are dropped if it does not fit")
    val cropUse = Str("下一步：设置叠加", "Next: overlay")

    val collageTitle = Str("拼接", "Collage")
    val collageHint = Str(
        "屏幕很宽，可以并排放几张。点一张选中，拖动和缩放的是选中的那张。",
        "The panel is wide enough for several. Tap one to select it; dragging and pinching move that one.",
    )
    val frameFill = Str("填满", "Fill")
    val frameFit = Str("整张", "Whole")
    val frameAdd = Str("再加一张", "Add another")
    val frameRemove = Str("移除这张", "Remove this one")
    val frameArrange = Str("排列", "Arrangement")
    val arrangeCols = Str("并排", "Columns")
    val arrangeRows = Str("上下", "Rows")
    val arrangeHero = Str("主图 + 副图", "One big, the rest small")
    /**
     * %d is the selected picture's position and %n the total, in the same order in both texts. %n
     * is replaced as plain text, as in watchlistShownOf.
     */
    val frameSelected = Str("选中第 %d 张，共 %n 张", "Picture %d of %n selected")

    val makeGif = Str("做动图", "Make an animation")
    val gifTitle = Str("做动图", "Make an animation")
    val gifHint = Str(
        "按顺序点选图库里的静态图，它们会变成一张动图的每一帧。",
        "Tap the stills in the order you want them; they become the frames of one animation.",
    )
    val gifNeedTwo = Str("至少选两张", "Choose at least two pictures")
    val gifDelay = Str("每帧停留 %d ms", "%d ms per frame")
    /**
     * %d is the frame count and %s the loop length in seconds, passed as text so a decimal fits.
     * Six frames at 250 ms make 1.5 s, giving "已选 6 帧 · 约 1.5 秒一轮". gifDelay carries the per-frame
     * time.
     */
    val gifChosen = Str("已选 %d 帧 · 约 %s 秒一轮", "%d frames · about %s s per loop")
    val gifNoStills = Str(
        "图库里还没有静态图。动图不能再当帧用。",
        "There are no stills in the library yet. An animation cannot be used as a frame.",
    )

    val gifMake = Str("生成", "Build")
    val picDownloading = Str("正在取图…", "Fetching the pictures…")
    val detail = Str("详情", "Details")
    val detailShow = Str("展开", "Show")
    val detailHide = Str("收起", "Hide")
    val bus = Str("母线", "Bus")
    val cop = Str("能效比 COP", "COP")
    val fan = Str("风扇", "Fan")
    val energyToday = Str("今日电能", "Energy today")
    val energyTotal = Str("累计电能", "Energy total")
    val runtime = Str("运行时长", "Runtime")
    val firmware = Str("固件", "Firmware")
    val fwCurrent = Str("当前 %s", "Running %s")
    val fwLatest = Str("最新 %s", "Latest %s")
    val fwUpdate = Str("更新固件", "Update firmware")
    val fwAvailable = Str("可更新到 %s", "%s available")
    val fwNewer = Str(
        "有新版本",
        "update available",
    )
    /**
     * Says the coaster restarts to update and is offline for about a minute. fwOffline, fwUpToDate
     * and fwNone are the texts for when nothing is sent.
     */
    val fwSent =
        Str(
            "已发送。杯垫会重启更新，离线约一分钟。",
            "Sent. The coaster will restart to update and be offline for about a minute.",
        )
    val fwOffline = Str("杯垫离线，没有发出", "The coaster is offline; nothing was sent")
    val fwUpToDate = Str("已经是最新固件", "The coaster is already on the latest firmware")
    val fwNone = Str("服务器上还没有发布固件", "No firmware has been published yet")
    /**
     * Says control stops before the restart into the recovery partition, and that losing power or
     * network mid-update leaves the old firmware in place.
     */
    val fwHint =
        Str(
            "更新时杯垫会先停止控温，再重启进入恢复分区下载。断电或断网都不会变砖——旧固件还在。",
            "The coaster stops cooling first, then restarts into its recovery partition to download. Losing power or network does not brick it — the old firmware is still there.",
        )
    val galleryMine = Str("我的图片", "My pictures")
    val galleryMarket = Str("图片市场", "Market")
    val galleryShares = Str("我的分享", "My shares")
    val libraryCount = Str("%d / %n 张", "%d of %n")
    /**
     * %d is a running number: 3 gives "图片 3" and "Picture 3", or "动图 3" and "Animation 3" for
     * defaultAnimName.
     */
    val defaultPicName = Str("图片 %d", "Picture %d")
    val defaultAnimName = Str("动图 %d", "Animation %d")
    val nameTitle = Str("给这张图起个名字", "Name this picture")
    private val nameLabel = Str("名字", "Name")
    val nameHint = Str("图库、市场里都用这个名字", "Shown in your library and, if you share it, the market")
    val renameTitle = Str("改名", "Rename")
    val rename = Str("改名", "Rename")
    val pictureRenamed = Str("已改名", "Renamed")
    val picStillShort = Str("静图", "Still")
    val picAnimShort = Str("动图 · %d 帧", "Animation · %d frames")
    val fromMarket = Str("来自市场", "From the market")
    val libraryEmptyTitle = Str("图库还是空的", "Your library is empty")

    // --- 图片库空态 ---
    val libraryEmptyHint = Str(
        "添加一张照片，或者去市场挑一张别人分享的。",
        "Add a photo of your own, or pick one somebody shared in the market.",
    )
    val browseMarket = Str("去市场看看", "Browse the market")

    // --- 库里单张动作 ---
    val moreActions = Str("更多", "More")
    val shareToMarket = Str("分享到市场", "Share to market")

    // --- 分享表单 ---
    val shareTitle = Str("分享到图片市场", "Share to the market")
    val shareName = Str("名字（市场里的标题）", "Name (the market title)")
    val shareNameHint = Str("提交后，图库里的名字也会变成它", "Your library will use this name too")
    val shareCategory = Str("分类", "Category")
    /**
     * %d is how many shares remain and %n the 24-hour limit, in the same order in both texts. With
     * 2 and 5 the Chinese reads "今天还能分享 2 次（24 小时内最多 5 次）". shareNoneLeft below uses only %n.
     */
    val shareRemaining = Str(
        "今天还能分享 %d 次（24 小时内最多 %n 次）",
        "%d shares left today (%n per 24 hours)",
    )
    val shareNoneLeft = Str(
        "24 小时内的 %n 次分享已经用完，过些时候再来",
        "All %n shares for the last 24 hours are used; try again later",
    )
    /**
     * The rule of three takedowns within 90 days is written into the text itself. errSuspended
     * points at this same object.
     */
    val shareSuspended = Str(
        "90 天内有 3 张图被下架，暂时不能分享",
        "Three of your pictures were taken down within 90 days; sharing is paused",
    )
    val shareSubmit = Str("提交审核", "Submit for review")
    val shareReviewNote = Str(
        "先进审核队列，通过后才出现在市场里。",
        "It goes to review first and appears in the market once approved.",
    )
    val shareSubmitted = Str(
        "已提交审核，通过后出现在市场里",
        "Submitted — it appears in the market once approved",
    )
    val goToShares = Str("去我的分享", "Open My shares")
    /**
     * errNotYours points at this same object, so the hint and the error show identical wording.
     */
    val notYoursHint = Str(
        "这张来自市场，不能再以你的名义分享",
        "This one came from the market; it cannot be shared again as yours",
    )

    // --- 市场浏览 ---
    val searchHint = Str("按名字搜索", "Search by name")
    val clearSearch = Str("清除搜索", "Clear search")
    val sortHot = Str("热度", "Popular")
    val sortNew = Str("最新", "Newest")
    val sortRandom = Str("随机", "Random")
    val allCategories = Str("全部", "All")
    val kindStill = Str("静图", "Stills")
    val kindAnim = Str("动图", "Animations")
    val anonymous = Str("匿名", "Anonymous")
    val official = Str("官方", "Official")
    /**
     * Chinese puts %s after "原作者", English after "by".
     */
    val originBy = Str("原作者 %s", "by %s")
    val addsN = Str("%d 人添加", "%d added")
    val addToLibrary = Str("加到图库", "Add")
    val addToMyLibrary = Str("加到我的图库", "Add to my library")
    val inLibrary = Str("已在图库", "In library")
    val mineTag = Str("我分享的", "Yours")
    val report = Str("举报", "Report")
    /**
     * The English wraps %s in curly quotes, unlike the straight escaped quotes used elsewhere in
     * this object.
     */
    val noResults = Str("没有找到「%s」", "Nothing called “%s”")
    val noResultsFilter = Str("这里还没有图片", "Nothing here yet")
    val noResultsHint = Str("换个说法，或者看看别的分类。", "Try other words, or another category.")
    val noResultsFilterHint = Str("看看别的分类，或者换成全部。", "Try another category, or all of them.")
    val endOfList = Str("没有更多了", "That is everything")
    /**
     * listingGone and statusTakenDown share the Chinese "已下架" but differ in English ("No longer
     * available" and "Taken down").
     */
    val listingGone = Str("已下架", "No longer available")
    val addedToLibrary = Str("已加到图库", "Added to your library")
    val alreadyInLibrary = Str("图库里已经有这张了", "It is already in your library")

    // --- 市场详情面板 ---
    val listingKind = Str("类型", "Kind")
    val listingSize = Str("大小", "Size")
    val listingDate = Str("上架日期", "Listed")
    val animBadge = Str("动图", "ANIM")
    val listingInfoTitle = Str("详情", "Details")
    val viewInLibrary = Str("去我的图片", "Open My pictures")
    val animNoMotion = Str(
        "预览只显示第一帧；加进图库后可以看它动起来",
        "The preview shows the first frame; add it to watch it move",
    )

    // --- 举报 ---
    val reportTitle = Str("举报这张图", "Report this picture")
    val reportCopyright = Str("侵权", "Copyright")
    val reportInappropriate = Str("不当内容", "Inappropriate")
    val reportSpam = Str("广告垃圾", "Spam")
    val reportOther = Str("其他", "Other")
    val reportNote = Str("补充说明（可选）", "Anything to add (optional)")
    val reportThanks = Str("已举报，谢谢", "Reported — thank you")
    val reportDuplicate = Str("你已经举报过这张图了", "You have already reported this picture")

    // --- 分享状态（逐张）---
    val statusPending = Str("待审核", "In review")
    val statusLive = Str("已上架", "Listed")
    val statusRejected = Str("未通过", "Not approved")
    val statusTakenDown = Str("已下架", "Taken down")
    val statusWithdrawn = Str("已撤回", "Withdrawn")
    val sharedOn = Str("分享于 %s", "Shared %s")
    val sharesEmpty = Str("还没有分享过图片", "You have not shared anything yet")
    val sharesEmptyHint = Str(
        "在「我的图片」里点一张图右上角的 ⋮，选「分享到市场」。",
        "In My pictures, tap ⋮ on a picture and choose Share to market.",
    )
    val goMine = Str("去我的图片", "Open My pictures")

    // --- 撤回 ---
    val withdraw = Str("撤回", "Withdraw")
    val withdrawConfirm = Str(
        "撤回这次分享？它会从市场里消失；已经加进别人图库的会保留。",
        "Withdraw this share? It leaves the market; copies people already added stay with them.",
    )
    val withdrawn = Str("已撤回", "Withdrawn")
    val reasonLabel = Str("原因：%s", "Reason: %s")

    // --- 错误短句 ---
    val errBadTitle = Str("名字不能为空", "The name cannot be empty")
    val errBadCategory = Str("请选一个分类", "Please choose a category")
    val errNoImage = Str("这张图已经不在图库里了", "That picture is no longer in your library")
    /**
     * Takes notYoursHint's own object rather than a copy with the same texts, so the share-form
     * hint and this error always match. It depends on notYoursHint being initialized above it.
     */
    val errNotYours = notYoursHint
    /**
     * Same arrangement as errNotYours: it reuses shareSuspended's object and relies on it being
     * set first.
     */
    val errSuspended = shareSuspended
    val errDailyLimit = Str("24 小时内最多分享 %n 次，过些时候再来", "At most %n shares per 24 hours; try again later")
    /**
     * Carries %n for the limit and %s for the wait. In Chinese, "约 %s后" has no space before 后, so
     * %s is a whole duration with its unit: "3 小时" gives "约 3 小时后可以再分享".
     */
    val errDailyLimitIn = Str(
        "24 小时内最多分享 %n 次，约 %s后可以再分享",
        "At most %n shares per 24 hours; you can share again in about %s",
    )
    val errAlreadyListed = Str("这张图已经分享过了，在「我的分享」里", "You have already shared this one; see My shares")
    val errDuplicate = Str("市场里已经有一张一模一样的图", "An identical picture is already in the market")
    val errNoListing = Str("这张图已经不在市场里了", "That picture is no longer in the market")
    val errLibraryFullMarket = Str("图库已满（50 张），先在「我的图片」里删掉一张", "Your library is full (50); remove one in My pictures first")
    val errOwnListing = Str("不能举报自己分享的图", "You cannot report your own picture")
    val errBadReason = Str("请选一个举报理由", "Please choose a reason")
    /**
     * Fixes the note limit at 200 in both texts. progErrBadNote takes its limit through %n
     * instead.
     */
    val errBadNote = Str("补充说明太长了（最多 200 字）", "The note is too long (200 characters at most)")
    val errNotActive = Str("它已经不在市场里了", "It is no longer in the market")
    val errBadQuery = Str("搜索词太长了", "That search is too long")

    // --- 时长 ---
    val hoursN = Str("%d 小时", "%d h")
    val minutesN = Str("%d 分钟", "%d min")

    // --- 程序 ---
    val progTitle = Str("程序", "Programs")
    val progOpen = Str("管理程序", "Manage programs")
    val progOpenHint = Str("官方程序、杯垫上的自定义程序、我的程序库", "Official programs, custom ones on the coaster, your library")
    /**
     * A short form of progNeedsFirmware. Both say the library and the market work regardless of
     * the firmware.
     */
    val progNeedsFirmwareShort = Str(
        "杯垫固件需要更新才能在这里管理；程序库和市场照常可用",
        "The coaster needs a firmware update to be managed here; the library and market work as usual",
    )
    val progNeedsFirmware = Str(
        "这台杯垫的固件还不支持自定义程序：在「设备设置 › 固件更新」里更新后，这里可以显示 / 隐藏官方程序、装入和启动自定义程序。程序库和程序市场不受影响。",
        "This coaster's firmware does not support custom programs yet. After updating it (Coaster settings › Firmware update) you can show or hide official programs and install and start custom ones here. The library and the program market work regardless.",
    )
    val progNow = Str("当前", "Now")
    val progRunning = Str("运行中", "Running")
    val progNoneRunning = Str("没有程序在运行（手动）", "No program running (manual)")
    val progManual = Str("手动", "Manual")
    val progStop = Str("停止", "Stop")
    val progStart = Str("启动", "Start")
    val progStarted = Str("程序已启动", "Program started")
    val progStopped = Str("已退出程序", "Program stopped")
    val progSlots = Str("杯垫上的自定义程序", "Custom programs on the coaster")
    /**
     * States a limit of 8 custom programs on the coaster.
     */
    val progSlotsHint = Str(
        "最多 8 个，从下面的程序库装入；在杯垫上和官方程序一起出现在程序页里。",
        "Up to 8, installed from your library below; on the coaster they appear on the programs page beside the official ones.",
    )
    val progSlotEmpty = Str("空", "Empty")
    val progUnknown = Str("未知程序", "Unknown program")
    val progRemove = Str("移除", "Remove")
    val progRemoved = Str("已从杯垫移除", "Removed from the coaster")
    val progInstalled = Str("已装到杯垫", "Installed on the coaster")
    val progPresets = Str("官方程序", "Official programs")
    /**
     * %n is the number of official programs and %s how many the coaster shows, in the same order
     * in both languages. The two tokens are of different kinds, so %n is replaced as plain text
     * while %s can be filled separately.
     */
    val progPresetsFolded = Str(
        "%n 个 · 杯垫上显示 %s 个",
        "%n · %s shown on the coaster",
    )
    val progPresetsHint = Str(
        "不能修改；开关决定杯垫的程序页里列不列出它。可以用作新程序的模板。",
        "Not editable; the switch decides whether the coaster's programs page lists it. Any can be a template for a new program.",
    )
    val progCatHot = Str("热饮", "Hot drinks")
    val progCatCold = Str("冷饮", "Cold drinks")
    val progCatFood = Str("食物", "Food")
    val progCatAll = Str("全部", "All")
    val progLibrary = Str("我的程序库", "My programs")
    val progLibraryHint = Str(
        "属于账号，所有杯垫共用；装到哪台杯垫，那台才有。",
        "Belongs to your account and every coaster shares it; a program is on a coaster once installed there.",
    )
    val progLibraryEmpty = Str(
        "还没有自己的程序。点「新建」，从空白、官方程序或市场里的程序开始。",
        "No programs of your own yet. Tap New and start from blank, an official program, or one from the market.",
    )
    /**
     * %n is the library's size limit, replaced as plain text.
     */
    val progLibraryFull = Str(
        "程序库已满（%n 个），先删掉一个",
        "Your library is full (%n); delete one first",
    )
    val progNew = Str("新建", "New")
    val progMarket = Str("程序市场", "Program market")
    val progEdit = Str("编辑", "Edit")
    val progInstall = Str("装到杯垫", "Install on coaster")
    val progShare = Str("分享到市场", "Share to the market")
    val progUseTemplate = Str("以此为模板新建", "New from this template")
    val progPickTemplate = Str("从哪里开始", "Start from")
    val progBlank = Str("空白", "Blank")
    val progDeleteTitle = Str("删除程序", "Delete program")
    /**
     * %s is the program name. The text says installed copies stay on the coaster but show as the
     * unknown-program label.
     */
    val progDeleteBody = Str(
        "从程序库删除「%s」？已经装到杯垫上的不受影响，但在 App 里会显示为「未知程序」。",
        "Delete \"%s\" from your library? Copies already installed on a coaster stay, but the app shows them as \"Unknown program\".",
    )
    val progDeleted = Str("已删除", "Deleted")
    /**
     * progInstallTitle picks a slot on one coaster. progInstallWhich further down picks which
     * coaster, and both take the program name through %s.
     */
    val progInstallTitle = Str("把「%s」装到", "Install \"%s\" in")

    val progInstallHint =
        Str("选一个位置；已有程序的位置会被替换。", "Pick a slot; one already in use is replaced.")
    val progSlotReplace = Str("替换", "Replace")
    val progSlotSame = Str("就是它", "This one")
    val progSaved = Str("已保存", "Saved")
    val progNewTitle = Str("新建程序", "New program")
    val progEditTitle = Str("编辑程序", "Edit program")
    val progBasics = Str("名称与方式", "Name and behaviour")
    val progName = Str("名称", "Name")
    val progNameHint = Str("最多 8 个字，杯垫屏幕上显示它", "Up to 8 characters; the coaster shows it")
    val progCategory = Str("种类（杯垫上的标签）", "Kind (the coaster's tab)")
    val progComp = Str("杯内温度补偿", "Drink-temperature compensation")
    val progCompHint =
        Str("打开时按估计的杯内液温控温，导热板可以比目标更热或更冷一些", "Controls by the estimated drink temperature; the plate may run hotter or colder than the target")
    val progCompShort = Str("补偿", "compensated")
    val progEnd = Str("最后一个点之后", "After the last point")
    val progEndHold = Str("一直保持", "Keep holding")
    val progEndOff = Str("结束并关闭", "End and switch off")
    val progEndHoldHint =
        Str("保持最后一个点的温度，直到你关掉温控", "Holds the last point's temperature until you switch off")
    /**
     * This text and progErrOffNeedsTwo both require at least 2 points for ending with switch-off.
     */
    val progEndOffHint =
        Str("到最后一个点的时间关闭温控（至少要 2 个点）", "Switches temperature control off at the last point's time (needs at least 2 points)")
    val progEndHoldShort = Str("保持", "holds")
    val progEndOffShort = Str("到点关闭", "then off")
    val progCurve = Str("温度曲线", "Temperature curve")
    /**
     * States 1–5 points with straight-line moves between them, and a knob shift of up to 5 °C
     * while running.
     */
    val progPointsHint = Str(
        "1–5 个点；点与点之间温度直线过渡。旋钮在运行中可把整条曲线上下移 5 °C。",
        "1–5 points; the temperature moves in a straight line between them. While it runs the knob shifts the whole curve by up to 5 °C.",
    )
    val progStartPoint = Str("开始", "Start")
    val progMinUnit = Str("分", "min")
    val progAddPoint = Str("添加一个点", "Add a point")
    val progRemovePoint = Str("删除这个点", "Remove this point")
    val progEditInstalledHint = Str(
        "杯垫上装着的是保存那一刻的副本：改完后在程序页把它重新装到杯垫上。",
        "A coaster holds a copy made when it was installed: after editing, install it again from the programs page.",
    )

    val progMinutes = Str("%d 分钟", "%d min")
    val progHours = Str("%d 小时", "%d h")
    /**
     * %h is hours and %m minutes. java.util.Formatter reads %h as a hash-code conversion, so both
     * are replaced by name: 1 and 30 give "1 小时 30 分" and "1 h 30 min".
     */
    val progHoursMinutes = Str("%h 小时 %m 分", "%h h %m min")

    val progErrNameEmpty = Str("名称不能为空", "The name cannot be empty")
    val progErrNameLong = Str("名称最多 8 个字", "The name is at most 8 characters")
    /**
     * By the counts in this text, eight Chinese characters take 24 bytes and fit. Seven emoji take
     * 28 and fit, while eight take 32: within the 8-character limit of progNameHint but over the
     * 28-byte one.
     */
    val progErrNameBytes = Str(
        "名称太长了：杯垫最多存 28 字节（一个汉字 3 字节，一个表情 4 字节）",
        "The name is too long: the coaster stores 28 bytes (a Chinese character takes 3, an emoji 4)",
    )
    val progErrNameChars = Str("名称不能包含英文引号 \" 或反斜杠 \\", "The name cannot contain a double quote \" or a backslash \\")
    val progErrName =
        Str("名称不符合要求：1–8 个字，不含引号和反斜杠", "The name does not fit: 1–8 characters, no quotes or backslashes")
    val progErrCat = Str("请选一个种类", "Please choose a kind")
    val progErrEnd = Str("请选择最后一个点之后怎么办", "Please choose what happens after the last point")
    val progErrPointsCount = Str("要有 1–5 个点", "It needs 1–5 points")
    /**
     * These texts state the curve rules. By them, points at minutes 0, 60, 60 break the order
     * rule, 1500 minutes is past 1440, 37.5 °C is on a 0.5 °C step while 37.3 °C is not, and 80 °C
     * is outside −10…75 °C.
     */
    val progErrFirstZero = Str("第一个点必须在第 0 分钟", "The first point must be at minute 0")
    val progErrMinutesOrder = Str("每个点的时间要比前一个晚", "Each point must come later than the one before")
    val progErrMinutesRange = Str("时间在 0–1440 分钟（24 小时）之内", "Times are within 0–1440 minutes (24 hours)")
    val progErrTempRange = Str("温度在 −10…75 °C 之内", "Temperatures are within −10…75 °C")
    val progErrTempStep = Str("温度以 0.5 °C 为一档", "Temperatures go in 0.5 °C steps")
    val progErrOffNeedsTwo = Str("「结束并关闭」至少要 2 个点", "\"End and switch off\" needs at least 2 points")
    /**
     * Sums up the curve rules in one sentence. It leaves out the 0.5 °C step and the two-point
     * rule for switch-off, which have texts of their own.
     */
    val progErrPoints =
        Str("曲线不符合要求：1–5 个点、从第 0 分钟开始、时间递增、−10…75 °C", "The curve does not fit: 1–5 points from minute 0, times increasing, −10…75 °C")
    val progErrInvalid = Str("这个程序不符合要求", "This program does not meet the rules")
    val progErrNoProgram = Str("这个程序已经不在程序库里了", "That program is no longer in your library")
    val progErrAlreadyListed =
        Str("这个程序已经分享过了，在「我的分享」里", "You have already shared this one; see My shares")
    val progErrDuplicate = Str("市场里已经有一个一模一样的程序", "An identical program is already in the market")
    val progErrNoListing = Str("这个程序已经不在市场里了", "That program is no longer in the market")
    val progErrOwnListing = Str("不能举报自己分享的程序", "You cannot report your own program")
    val progErrBadNote = Str("说明太长了（最多 %n 字）", "The note is too long (%n characters at most)")

    /**
     * The preset hints carry fixed temperatures and times: 58 °C off after 2 hours, 60 °C for 2
     * hours, 42 °C for 6 hours, 43 °C for 8 hours then cooling, 48 °C then 32 °C. Nothing in this
     * object ties them to a program's points.
     */
    val progHintHotDrink =
        Str("降到约 58 °C 并保持，2 小时后关闭", "Down to about 58 °C and held; off after 2 hours")
    val progHintKeepWarm =
        Str("保持约 60 °C，2 小时后关闭", "Held at about 60 °C; off after 2 hours")
    val progHintConvention = Str("行业惯例的饮用温度", "The conventional serving temperature")
    val progHintHoney =
        Str("42 °C 慢慢化开结晶，6 小时后关闭", "Melts crystallised honey at 42 °C; off after 6 hours")
    val progHintYogurt =
        Str("43 °C 发酵 8 小时后冷却", "Ferments at 43 °C for 8 hours, then cools")
    val progHintChocolate =
        Str("48 °C 融化，然后保持 32 °C", "Melts at 48 °C, then holds 32 °C")

    /**
     * Ten preset names. The sake pair differs only by the suffix after " · ".
     */
    val progPresetDrinkable = Str("热饮适口", "Drinkable")
    val progPresetKeepWarm = Str("保温", "Keep warm")
    val progPresetSakeWarm = Str("清酒 · 温", "Sake warm")
    val progPresetBeer = Str("啤酒", "Beer")
    val progPresetWhiteWine = Str("白葡萄酒", "White wine")
    val progPresetRedWine = Str("红葡萄酒", "Red wine")
    val progPresetSakeCold = Str("清酒 · 冷", "Sake cold")
    val progPresetHoney = Str("蜂蜜化晶", "Honey")
    val progPresetYogurt = Str("酸奶", "Yogurt")
    val progPresetChocolate = Str("巧克力", "Chocolate")

    val progMarketBrowse = Str("浏览", "Browse")
    val progMarketMine = Str("我的分享", "My shares")

    val progTabLibrary = Str("我的程序", "My programs")
    val progInstallWhich = Str("把「%s」装到哪台杯垫", "Install \"%s\" on which coaster")
    /**
     * Names three conditions for installing: online, activated, and firmware with programs.
     * progPickMarketNoInstall covers a coaster that misses them when adding from the market.
     */
    val progInstallNone = Str(
        "要装到杯垫，杯垫得在线、已激活，并且固件支持程序。",
        "To install one, a coaster must be online, activated and on firmware with programs.",
    )
    val progMarketEmpty = Str("这里还没有程序", "No programs here yet")
    val progMarketEmptyHint = Str("换个分类或搜索词；也可以把自己的程序分享上来。", "Try another kind or search, or share one of your own.")
    val progInLibrary = Str("已在程序库", "In your library")
    val progPickMarketHint = Str(
        "加到程序库后直接选位置装到这台杯垫；不想装就取消，程序留在库里",
        "Adding one goes straight on to choosing a slot on this coaster; cancel and it stays in your library",
    )
    val progPickMarketNoInstall =
        Str("杯垫离线或固件不支持自定义程序：现在只能加到程序库", "The coaster is offline or its firmware has no custom programs: for now this only adds to your library")
    val progAddToLibrary = Str("加到程序库", "Add to my programs")
    val progAdded = Str("已加到程序库", "Added to your programs")

    val progShareTitle = Str("分享到程序市场", "Share to the program market")
    /**
     * progShareNote and progNote hold identical texts but are separate objects, so editing one
     * does not change the other.
     */
    val progShareNote = Str("简介（可选）", "Description (optional)")
    val progNote = Str("简介（可选）", "Description (optional)")
    val progNoteHint =
        Str("怎么用、适合做什么；分享到市场时一起带上", "How to use it and what it is for; it goes with a share")
    val progShareReview = Str("名称和说明先审核，通过后才出现在市场里。", "The name and note are reviewed first; it appears in the market once approved.")
    val progShareSubmitted = Str("已提交审核，通过后出现在市场里", "Submitted — it appears in the market once approved")
    /**
     * Same texts as shareRemaining, with %d remaining and %n the limit, but a separate object.
     */
    val progShareRemaining = Str("今天还能分享 %d 次（24 小时内最多 %n 次）", "%d shares left today (%n per 24 hours)")
    val progShareNoneLeft =
        Str("24 小时内的 %n 次分享已经用完，过些时候再来", "All %n shares for the last 24 hours are used; try again later")
    /**
     * The program version of shareSuspended, with the same three-in-90-days rule written into the
     * text.
     */
    val progShareSuspended = Str("90 天内有 3 个程序被下架，暂时不能分享", "Three of your programs were taken down within 90 days; sharing is paused")
    val progSharesEmpty = Str("还没有分享过程序", "You have not shared a program yet")
    val progSharesEmptyHint = Str(
        "在程序页「我的程序库」里点一个程序的 ⋮，选「分享到市场」。",
        "On the programs page, tap ⋮ on a program in My programs and choose Share to the market.",
    )
    val progWithdrawConfirm =
        Str("撤回这次分享？它会从市场里消失；已经加进别人程序库的会保留。", "Withdraw this share? It leaves the market; copies people already added stay with them.")

    val progReportTitle = Str("举报这个程序", "Report this program")
    /**
     * The only report reason that is specific to programs in this object.
     */
    val progReportUnsafe = Str("温度不安全", "Unsafe temperatures")
}
