package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Every entry gives the Chinese text first and the English second, and both must say the same
 * thing. Format specifiers such as `%s` and `%d` must appear in both variants with the same count
 * and type, because one argument list serves whichever text is shown.
 */
object S {
    // ---- UI language ----

    /** Current language. Backed by snapshot state, so composables that read it recompose when it changes. */
    var lang: Lang by mutableStateOf(Lang.ZH)

    // ---- Brand ----

    private val appName = Str("霜焰", "Frostflare")
    private val tagline = Str("冷热杯垫", "Hot & cold coaster")

    // ---- Login ----

    private val email = Str("邮箱", "Email")
    private val password = Str("密码", "Password")
    private val signIn = Str("登录", "Sign in")
    private val signingIn = Str("正在登录…", "Signing in…")
    private val signOut = Str("退出登录", "Sign out")
    private val loginFailed = Str("登录失败", "Sign-in failed")

    // ---- Device list ----

    private val devices = Str("我的设备", "My coasters")
    private val noDevices = Str("还没有添加设备", "No coasters yet")
    private val loadingDevices = Str("正在加载…", "Loading…")
    private val noDevicesHint = Str(
        "点右上角的 ＋ 添加。手机要先靠近杯垫，配网和绑定在同一次蓝牙连接里完成。",
        "Tap ＋ at the top right. Keep the phone near the coaster: Wi-Fi and pairing both happen in one Bluetooth session.",
    )
    val addDevice = Str("添加设备", "Add a coaster")

    private val online = Str("在线", "Online")
    private val offline = Str("离线", "Offline")
    private val lastSeen = Str("最后在线", "Last seen")
    private val refresh = Str("刷新", "Refresh")

    // ---- Detail ----

    private val back = Str("返回", "Back")
    private val plate = Str("杯底", "Cup")
    private val sink = Str("散热", "Heatsink")
    private val target = Str("目标", "Target")
    private val power = Str("功率", "Power")
    /**
     * This placeholder is the same in both languages, so a value that has not been read looks
     * identical whichever language is chosen.
     */
    private val notRead = Str("--", "--")

    val runOff = Str("已关闭", "Off")
    private val runCooling = Str("制冷中", "Cooling")
    private val runHeating = Str("制热中", "Heating")
    private val runHolding = Str("保持", "Holding")
    private val runStandby = Str("待机", "Standby")
    private val runAutoOff = Str("已自动关闭", "Auto-off")
    private val runFault = Str("故障", "Fault")

    private val turnOn = Str("开", "On")
    private val turnOff = Str("关", "Off")

    // ---- Controls ----

    private val powerMode = Str("功率模式", "Power mode")
    private val dirMode = Str("冷热方向", "Direction")

    private val modeStandard = Str("标准", "Standard")
    private val modeSilent = Str("静音", "Silent")
    private val modeEco = Str("节能", "Eco")
    /**
     * The Chinese variant keeps the Latin word in capitals, so this mode reads the same in either
     * language.
     */
    private val modeTurbo = Str("TURBO", "Turbo")
    private val dirAuto = Str("自动", "Auto")
    private val dirCool = Str("只制冷", "Cool only")
    private val dirHeat = Str("只制热", "Heat only")

    val atTarget = Str("已到温", "At target")

    private val dirAutoHint = Str(
        "按目标与室温自动决定制冷还是制热",
        "Cool or heat, decided from the target and the room",
    )
    private val dirCoolHint = Str(
        "只制冷，需要加热时停机",
        "Only cools. Idles instead of heating",
    )
    private val dirHeatHint = Str(
        "只制热，需要制冷时停机",
        "Only heats. Idles instead of cooling",
    )
    private val modeStandardHint = Str(
        "降温快，到温后风扇自动降到最省电的转速",
        "Fastest sensible pull-down; quiet once it holds",
    )
    private val modeSilentHint = Str(
        "风扇上限最低，最安静，慢约 1.1 倍",
        "Lowest fan limit. Quietest, about 1.1x slower",
    )
    /**
     * The figures here (76%, 1.2x) and the 1.1x in the silent hint appear in both languages. If a
     * figure changes, edit it in both variants so the two texts keep matching.
     */
    private val modeEcoHint = Str(
        "耗电约为标准的 76%，慢约 1.2 倍",
        "76% of the energy, about 1.2x slower",
    )
    private val modeTurboHint = Str(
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
     * Written in lowercase in English, unlike the other labels in this group. Keep the case if the
     * text changes, since the lowercase word is set apart from the capitalised labels.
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
    val deviceOffline = Str(
        "设备离线，指令会在它上线后送达",
        "Coaster is offline; it will get this when it reconnects",
    )
    val sentUnconfirmed = Str("已发送，等待设备确认", "Sent, not confirmed")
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

    private val turningOn = Str("正在开启", "Turning on")
    private val turningOff = Str("正在关闭", "Turning off")
    private val sending = Str("发送中", "Sending")
    private val unconfirmed = Str("待确认", "Unconfirmed")

    // ---- Staleness (the snapshot is not live) ----

    private val refreshing = Str("正在刷新…", "Refreshing…")
    /** `%s` is when it was last updated. */
    val updatedAt = Str("已更新 %s", "Updated %s")
    /** `%s` is the error message. */
    val refreshFailed = Str("刷新失败：%s", "Refresh failed: %s")
    /** `%s` is when it last reported. */
    val offlineSince = Str("杯垫离线，最后上报于 %s", "coaster offline, last report %s")
    val snapshotOnly = Str(
        "以下是设备上次上报的设置。设备本身才是准的——它一上线就会覆盖这份快照。",
        "These are the settings the coaster last reported. The coaster itself is authoritative; it overwrites this whenever it is online.",
    )

    // ---- Settings ----

    val settings = Str("设置", "Settings")
    private val deviceName = Str("设备名称", "Name")

    // ---- Weather city ----

    private val city = Str("天气城市", "Weather city")
    private val cityHint = Str(
        "杯垫不会自己换城市——它放在桌上不动。这里改了才会改。",
        "The coaster never relocates itself: it sits on a desk. It changes only when you change it here.",
    )

    private val thisCoaster = Str("这台杯垫", "This coaster")
    private val appSection = Str("App", "App")
    private val cityUnset = Str("未设置 —— 杯垫的天气页会是空的", "Not set — the coaster's weather page stays empty")
    private val cityPlaceholder = Str("城市名，如 杭州 或 Hangzhou", "A city, e.g. Hangzhou")
    /** `%s` is what was searched. */
    private val cityNone = Str(
        "没找到「%s」。换个写法试试：中文或拼音、只写城市名",
        "Nothing found for \"%s\". Try another spelling, or just the city name",
    )
    /** `%s` is the city that would be saved. */
    private val cityUse = Str("设为 %s", "Use %s")
    private val cityPickFirst = Str("先搜索并选择一个城市", "Search, then pick a city")
    val search = Str("搜索", "Search")

    // ---- Clock ----

    private val save = Str("保存", "Save")
    private val ok = Str("确定", "OK")

    private val clockRowHint = Str("立即校时，或手动设置", "Sync now, or set by hand")
    private val clockManual = Str("手动设置", "Set by hand")
    private val clockFollowsPhone = Str(
        "跟随手机时间。点日期或时间可以改。",
        "Following the phone's clock. Tap the date or time to change it.",
    )
    private val clockPicked = Str(
        "将按你选的时间设置；联网校时后会以网络时间为准。",
        "The chosen time will be used until the coaster next syncs from the network.",
    )
    val clockSet = Str("设置杯垫时间", "Set the coaster's time")
    val clockUsePhone = Str("改回手机时间", "Use the phone's time")
    val clockNeedsOnline = Str("杯垫离线：它上线后才能校时。", "The coaster is offline; it can be set once it is back.")
    /** `%s` is the coaster's name. */
    private val removeConfirmTitle = Str("从账号中移除「%s」？", "Remove \"%s\" from this account?")
    private val removeConfirmOnline = Str(
        "杯垫现在在线，会立即清除它上面你的数据（图片、自选、天气）、全部设置、统计、校准和 Wi-Fi，恢复出厂并重启，等待重新配对。",
        "The coaster is online, so it is wiped right away: your data on it (picture, watchlist, weather), its settings, statistics, calibration and Wi-Fi are cleared, and it restarts ready to pair.",
    )
    /**
     * Both variants spell the menu path on the coaster in Chinese. If that path changes, edit it
     * in both variants, because the English text will not be translated automatically.
     */
    private val removeConfirmOffline = Str(
        "杯垫现在离线，收不到清除指令：它上面你的数据会留着，只是再也连不上你的账号。送人或转卖前，请在杯垫上 设置 › 连接 › 账号 解除绑定（会恢复出厂）。",
        "The coaster is offline and will not get the wipe: your data stays on it, it just can no longer reach your account. Before giving it away or selling it, unlink it on the coaster itself: 设置 › 连接 › 账号 (this resets it).",
    )
    val removeKeepsActivation = Str("云端激活跟着这台杯垫，不受影响。", "Its cloud activation belongs to the coaster and stays with it.")
    private val signOutConfirm = Str("退出后需要重新登录才能控制杯垫。", "You will need to sign in again to control your coasters.")
    val removeDevice = Str("移除设备", "Remove coaster")
    val removeHint = Str("解除绑定；杯垫在线时会恢复出厂", "Unlinks it; an online coaster resets to factory")
    private val language = Str("语言", "Language")
    private val about = Str("关于", "About")

    // ---- Account ----
    private val account = Str("账号", "Account")
    private val signedInAs = Str("已登录", "Signed in as")
    private val accountId = Str("账号 ID", "Account ID")
    private val manageAccount = Str("管理账号", "Manage account")
    private val manageAccountHint = Str(
        "昵称、密码和各产品的会员状态都在网页上管理 — 一个账号通用所有 App。",
        "Nickname, password and each app's membership are managed on the web — one account across every app.",
    )
    private val yes = Str("已开通", "Active")
    private val quantEntitled = Str("智策 IVY Quant", "IVY Quant")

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
}
