package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Bilingual UI strings and the language they are currently shown in.
object S {
    /**
     * Compose state, so any composable that reads a string through get recomposes when the
     * language is switched.
     */
    var lang by mutableStateOf(Lang.ZH)

    /**
     * Only ZH selects the Chinese text; every other Lang value falls back to English. Reading lang
     * here is what subscribes a composable to language changes.
     */
    operator fun get(s: Str) = if (lang == Lang.ZH) s.zh else s.en

    /**
     * Each Str holds the Chinese text first and the English second. Both halves must carry the
     * same numbers and placeholders, or the two languages will state different rules.
     */
    val appName = Str("霜焰", "Frostflare")
    val tagline = Str("冷热杯垫", "Hot & cold coaster")

    val email = Str("邮箱", "Email")
    val password = Str("密码", "Password")
    val signIn = Str("登录", "Sign in")
    val signingIn = Str("正在登录…", "Signing in…")
    val signOut = Str("退出登录", "Sign out")
    val loginFailed = Str("登录失败", "Sign-in failed")

    val devices = Str("我的设备", "My coasters")
    val noDevices = Str("还没有添加设备", "No coasters yet")
    val loadingDevices = Str("正在加载…", "Loading…")
    val addDevice = Str("添加设备", "Add a coaster")
    val online = Str("在线", "Online")
    val offline = Str("离线", "Offline")
    val lastSeen = Str("最后在线", "Last seen")

    private val progInstallHint =
        Str("选一个位置；已有程序的位置会被替换。", "Pick a slot; one already in use is replaced.")
    private val progSlotReplace = Str("替换", "Replace")
    private val progSlotSame = Str("就是它", "This one")
    private val progSaved = Str("已保存", "Saved")
    private val progNewTitle = Str("新建程序", "New program")
    private val progEditTitle = Str("编辑程序", "Edit program")
    private val progBasics = Str("名称与方式", "Name and behaviour")
    private val progName = Str("名称", "Name")
    /**
     * The 8-character limit here must match progErrNameLong, and the byte limit in
     * progErrNameBytes is checked as well. Eight Chinese characters take 24 bytes and pass, but
     * eight emoji take 32 bytes and fail even though they are within 8 characters.
     */
    private val progNameHint = Str("最多 8 个字，杯垫屏幕上显示它", "Up to 8 characters; the coaster shows it")
    private val progCategory = Str("种类（杯垫上的标签）", "Kind (the coaster's tab)")
    private val progComp = Str("杯内温度补偿", "Drink-temperature compensation")
    private val progCompHint =
        Str("打开时按估计的杯内液温控温，导热板可以比目标更热或更冷一些", "Controls by the estimated drink temperature; the plate may run hotter or colder than the target")
    private val progCompShort = Str("补偿", "compensated")
    private val progEnd = Str("最后一个点之后", "After the last point")
    private val progEndHold = Str("一直保持", "Keep holding")
    private val progEndOff = Str("结束并关闭", "End and switch off")
    private val progEndHoldHint =
        Str("保持最后一个点的温度，直到你关掉温控", "Holds the last point's temperature until you switch off")
    private val progEndOffHint =
        Str("到最后一个点的时间关闭温控（至少要 2 个点）", "Switches temperature control off at the last point's time (needs at least 2 points)")
    private val progEndHoldShort = Str("保持", "holds")
    private val progEndOffShort = Str("到点关闭", "then off")
    private val progCurve = Str("温度曲线", "Temperature curve")
    private val progPointsHint = Str(
        "1–5 个点；点与点之间温度直线过渡。旋钮在运行中可把整条曲线上下移 5 °C。",
        "1–5 points; the temperature moves in a straight line between them. While it runs the knob shifts the whole curve by up to 5 °C.",
    )
    private val progStartPoint = Str("开始", "Start")
    private val progMinUnit = Str("分", "min")
    private val progAddPoint = Str("添加一个点", "Add a point")
    private val progRemovePoint = Str("删除这个点", "Remove this point")
    private val progEditInstalledHint = Str(
        "杯垫上装着的是保存那一刻的副本：改完后在程序页把它重新装到杯垫上。",
        "A coaster holds a copy made when it was installed: after editing, install it again from the programs page.",
    )

    private val progMinutes = Str("%d 分钟", "%d min")
    private val progHours = Str("%d 小时", "%d h")
    /**
     * %h and %m are this file's own placeholders, so they have to be filled by text replacement.
     * In java.lang.String.format, %h prints a hash code and %m is not a valid conversion.
     */
    private val progHoursMinutes = Str("%h 小时 %m 分", "%h h %m min")

    private val progErrNameEmpty = Str("名称不能为空", "The name cannot be empty")
    private val progErrNameLong = Str("名称最多 8 个字", "The name is at most 8 characters")
    /**
     * The byte counts are UTF-8 widths, where a Chinese character is 3 bytes and an emoji 4. This
     * is why a name can pass the character limit and still be rejected.
     */
    private val progErrNameBytes = Str(
        "名称太长了：杯垫最多存 28 字节（一个汉字 3 字节，一个表情 4 字节）",
        "The name is too long: the coaster stores 28 bytes (a Chinese character takes 3, an emoji 4)",
    )
    /**
     * The only characters banned in a name are the double quote and the backslash. The message
     * escapes them itself, so the Kotlin source shows \" and \\.
     */
    private val progErrNameChars = Str("名称不能包含英文引号 \" 或反斜杠 \\", "The name cannot contain a double quote \" or a backslash \\")
    private val progErrName =
        Str("名称不符合要求：1–8 个字，不含引号和反斜杠", "The name does not fit: 1–8 characters, no quotes or backslashes")
    private val progErrCat = Str("请选一个种类", "Please choose a kind")
    private val progErrEnd = Str("请选择最后一个点之后怎么办", "Please choose what happens after the last point")
    private val progErrPointsCount = Str("要有 1–5 个点", "It needs 1–5 points")
    private val progErrFirstZero = Str("第一个点必须在第 0 分钟", "The first point must be at minute 0")
    private val progErrMinutesOrder = Str("每个点的时间要比前一个晚", "Each point must come later than the one before")
    /**
     * The minute range, the first point at 0 and the strictly increasing times are separate
     * checks, and each has its own message. progErrPoints sums them up in one message.
     */
    private val progErrMinutesRange = Str("时间在 0–1440 分钟（24 小时）之内", "Times are within 0–1440 minutes (24 hours)")
    /**
     * The range −10…75 °C in 0.5 °C steps (progErrTempStep) allows 171 distinct temperatures. If
     * the range or step changes, progErrPoints and progPointsHint quote the same figures and must
     * change with it.
     */
    private val progErrTempRange = Str("温度在 −10…75 °C 之内", "Temperatures are within −10…75 °C")
    private val progErrTempStep = Str("温度以 0.5 °C 为一档", "Temperatures go in 0.5 °C steps")
    private val progErrOffNeedsTwo = Str("「结束并关闭」至少要 2 个点", "\"End and switch off\" needs at least 2 points")
    private val progErrPoints =
        Str("曲线不符合要求：1–5 个点、从第 0 分钟开始、时间递增、−10…75 °C", "The curve does not fit: 1–5 points from minute 0, times increasing, −10…75 °C")
    private val progErrInvalid = Str("这个程序不符合要求", "This program does not meet the rules")
    private val progErrNoProgram = Str("这个程序已经不在程序库里了", "That program is no longer in your library")
    private val progErrAlreadyListed =
        Str("这个程序已经分享过了，在「我的分享」里", "You have already shared this one; see My shares")
    private val progErrDuplicate = Str("市场里已经有一个一模一样的程序", "An identical program is already in the market")
    private val progErrNoListing = Str("这个程序已经不在市场里了", "That program is no longer in the market")
    private val progErrOwnListing = Str("不能举报自己分享的程序", "You cannot report your own program")
    /**
     * %n stands for a character count here. String.format would read %n as a line separator, so it
     * has to be substituted by text replacement.
     */
    private val progErrBadNote = Str("说明太长了（最多 %n 字）", "The note is too long (%n characters at most)")

    private val progHintHotDrink =
        Str("降到约 58 °C 并保持，2 小时后关闭", "Down to about 58 °C and held; off after 2 hours")
    private val progHintKeepWarm =
        Str("保持约 60 °C，2 小时后关闭", "Held at about 60 °C; off after 2 hours")
    private val progHintConvention = Str("行业惯例的饮用温度", "The conventional serving temperature")
    private val progHintHoney =
        Str("42 °C 慢慢化开结晶，6 小时后关闭", "Melts crystallised honey at 42 °C; off after 6 hours")
    private val progHintYogurt =
        Str("43 °C 发酵 8 小时后冷却", "Ferments at 43 °C for 8 hours, then cools")
    private val progHintChocolate =
        Str("48 °C 融化，然后保持 32 °C", "Melts at 48 °C, then holds 32 °C")

    private val progMarketBrowse = Str("浏览", "Browse")
    private val progMarketMine = Str("我的分享", "My shares")

    private val progTabLibrary = Str("我的程序", "My programs")
    private val progInstallWhich = Str("把「%s」装到哪台杯垫", "Install \"%s\" on which coaster")
    private val progInstallNone = Str(
        "要装到杯垫，杯垫得在线、已激活，并且固件支持程序。",
        "To install one, a coaster must be online, activated and on firmware with programs.",
    )
    private val progMarketEmpty = Str("这里还没有程序", "No programs here yet")
    private val progMarketEmptyHint = Str("换个分类或搜索词；也可以把自己的程序分享上来。", "Try another kind or search, or share one of your own.")
    private val progInLibrary = Str("已在程序库", "In your library")
    private val progPickMarketHint = Str(
        "加到程序库后直接选位置装到这台杯垫；不想装就取消，程序留在库里",
        "Adding one goes straight on to choosing a slot on this coaster; cancel and it stays in your library",
    )
    private val progPickMarketNoInstall =
        Str("杯垫离线或固件不支持自定义程序：现在只能加到程序库", "The coaster is offline or its firmware has no custom programs: for now this only adds to your library")
    private val progAddToLibrary = Str("加到程序库", "Add to my programs")
    private val progAdded = Str("已加到程序库", "Added to your programs")

    private val progShareTitle = Str("分享到程序市场", "Share to the program market")
    private val progShareNote = Str("简介（可选）", "Description (optional)")
    private val progNote = Str("简介（可选）", "Description (optional)")
    private val progNoteHint =
        Str("怎么用、适合做什么；分享到市场时一起带上", "How to use it and what it is for; it goes with a share")
    private val progShareReview = Str("名称和说明先审核，通过后才出现在市场里。", "The name and note are reviewed first; it appears in the market once approved.")
    private val progShareSubmitted = Str("已提交审核，通过后出现在市场里", "Submitted — it appears in the market once approved")
    /**
     * %d is the number of shares left and %n the limit per 24 hours. Both must appear in both
     * languages, and progShareNoneLeft uses the same %n.
     */
    private val progShareRemaining = Str("今天还能分享 %d 次（24 小时内最多 %n 次）", "%d shares left today (%n per 24 hours)")
    private val progShareNoneLeft =
        Str("24 小时内的 %n 次分享已经用完，过些时候再来", "All %n shares for the last 24 hours are used; try again later")
    private val progShareSuspended = Str("90 天内有 3 个程序被下架，暂时不能分享", "Three of your programs were taken down within 90 days; sharing is paused")
    private val progSharesEmpty = Str("还没有分享过程序", "You have not shared a program yet")
    private val progSharesEmptyHint = Str(
        "在程序页「我的程序库」里点一个程序的 ⋮，选「分享到市场」。",
        "On the programs page, tap ⋮ on a program in My programs and choose Share to the market.",
    )
    private val progWithdrawConfirm =
        Str("撤回这次分享？它会从市场里消失；已经加进别人程序库的会保留。", "Withdraw this share? It leaves the market; copies people already added stay with them.")

    private val progReportTitle = Str("举报这个程序", "Report this program")
    private val progReportUnsafe = Str("温度不安全", "Unsafe temperatures")
}
