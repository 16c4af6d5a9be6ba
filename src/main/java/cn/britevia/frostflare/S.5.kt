package cn.britevia.frostflare

/**
 * Each Str holds the Chinese text first and the English second. Both texts keep the same
 * placeholders in the same order, so one argument list fills either.
 */
object S {
    /**
     * This is the state between sending a picture and the coaster acknowledging it. resend is the
     * action offered here.
     */
    private val picUnconfirmed = Str("图片已发出，杯垫还没确认收到——可能需要几分钟同步；一直没有的话再发一次",
        "The picture was sent but the coaster has not confirmed it — it can take a few minutes; if it never shows, send it again")
    private val picConfirming = Str("等待杯垫确认收到…", "Waiting for the coaster to confirm…")
    private val resend = Str("重发", "Send again")

    private val overlayDate = Str("日期", "Date")
    private val overlayWeather = Str("天气", "Weather")

    private val overlayWeatherColor =
        Str(
            "天气文字颜色（温度和城市；图标按天气自己着色）",
            "Weather text colour (temperature and city; the icon is coloured by the weather)",
        )
    private val colorWhite = Str("白", "White")
    private val colorFrost = Str("霜蓝", "Frost")
    private val colorFlame = Str("焰橙", "Flame")
    private val colorAmber = Str("琥珀", "Amber")
    private val colorGrey = Str("灰", "Grey")

    private val dragHint = Str(
        "按住时间、日期或天气拖动；靠近边缘和中线会自动对齐",
        "Press and drag the clock, date or weather; edges and centre lines snap",
    )
    private val resetPositions = Str("重置位置和大小", "Reset positions and sizes")
    private val overlaySize = Str("大小", "Size")

    private val editOverlay = Str("编辑叠加", "Edit overlay")
    private val overlayTitleNew = Str("设置叠加", "Overlay")
    /**
     * There are four overlay hints, one for each place the editor opens: a new picture, a saved
     * picture, a market listing, and a single send. Only the send one says its changes are not
     * saved back.
     */
    private val overlayHintNew = Str(
        "时间、日期、天气摆在哪、多大、什么颜色——跟着这张图一起存进图库，发到杯垫时就是这样。",
        "Where the time, date and weather sit, how big and in what colour — saved with this picture and used whenever it goes to a coaster.",
    )
    private val overlayHintImage = Str(
        "保存到这张图，下次发到任何杯垫都按这个。不会立即发到杯垫。",
        "Saved to this picture for every coaster you send it to. Nothing is sent now.",
    )
    /**
     * This differs from renameShareTitle: overlay edits to a listing skip review, but renames of a
     * live listing do not.
     */
    private val overlayHintListing = Str(
        "改的是市场里这一条的叠加，立即生效，不需要审核；别人以后加进图库时就是这样。",
        "Changes this listing's overlay at once, without review; it is what people get when they add it.",
    )
    private val overlayHintSend = Str(
        "以这张图自己的叠加为起点，可以再调；这里的改动只发给这台杯垫，不存回图库。",
        "Starts from this picture's own overlay; changes here go to this coaster only and are not saved to the picture.",
    )
    private val overlaySaved = Str("叠加已保存", "Overlay saved")

    private val renameShareTitle =
        Str("改名（已上架的要重新审核）", "Rename (a live listing is reviewed again)")
    /**
     * The %s is the new name still in review. Until it clears, the market keeps the current name.
     */
    private val renamePending =
        Str("新名字「%s」审核中，通过前市场里还是现在的名字", "New name 「%s」 in review; the market shows the current one until then")
    private val renameRefused = Str("改名未通过：%s", "Rename refused: %s")
    private val renameRefusedNoReason = Str("改名未通过", "Rename refused")
    private val renameSubmitted = Str("新名字已提交审核", "New name sent for review")
    private val renamed = Str("已改名", "Renamed")
    private val sendToCoaster = Str("发送到杯垫", "Send to coaster")
    private val weatherNoCityTitle = Str("这台杯垫还没有天气城市", "This coaster has no weather city")
    /**
     * The one %s is quoted with corner brackets in Chinese and escaped double quotes in English.
     * The body ties to weatherNoCityTitle and offers setCity as the way out.
     */
    private val weatherNoCityBody = Str(
        "「%s」收不到天气，叠加的天气不会显示在杯垫上。这里的天气是示例。",
        "\"%s\" gets no weather, so the weather overlay will not show on the coaster. The weather here is a sample.",
    )
    private val setCity = Str("去设置城市", "Set the city")
    private val weatherUnavailable = Str(
        "暂时取不到天气，这里是示例；天气一到，杯垫上就会显示。",
        "The weather could not be fetched just now, so this is a sample; the coaster shows it as soon as it arrives.",
    )
    private val weatherSampleOnly = Str(
        "天气是示例：每台杯垫显示它自己城市的天气。",
        "The weather is a sample: each coaster shows its own city's weather.",
    )

    private val picLoadingFull = Str("正在加载原图…", "Loading the full picture…")
    private val picFrames =
        Str("%d 帧动图", "Animation, %d frames")
    private val picStill = Str("静态图", "Still")
    private val picAdded = Str("添加于 %s", "Added %s")
    private val layoutFailed = Str(
        "时间/日期/天气设置没有发到杯垫",
        "The clock/date/weather settings did not reach the coaster",
    )
    private val picturesOffline =
        Str("杯垫离线，上线后才能换图", "The coaster is offline; pictures can be sent once it is back")
    private val libraryFull = Str("图库已经满了——先删掉一张再添加", "The library is full; remove one to add another")
    private val bgOffline =
        Str("杯垫离线，图片没有发出", "The coaster is offline; the picture was not sent")
    private val bgSent = Str("已发送到杯垫", "Sent to the coaster")
    private val bgSelected = Str("杯垫上已有这张，已切换", "The coaster already had it; switched")
    private val cancel = Str("取消", "Cancel")
    private val deletePictureConfirm =
        Str(
            "从图库删除这张图片？已经显示它的杯垫不受影响。",
            "Remove this picture from the library? Coasters already showing it keep it.",
        )
    private val picDecoding = Str("正在读取图片…", "Reading the picture…")
    /**
     * The size named here also appears in cropStillInfo. Keep the two in step.
     */
    private val picCompressing = Str("正在压缩到 560×170…", "Compressing to 560×170…")
    private val picUploading = Str("正在上传…", "Uploading…")
    private val picSaving = Str("正在保存…", "Saving…")
    private val dewGuard = Str("防凝露", "Anti-condensation")
    /**
     * The Chinese text describes heating, and the fan limit holds either way. dewGuardNeedsFw
     * covers coasters whose firmware lacks the feature.
     */
    private val dewGuardHint = Str(
        "制热时散热器不低于露点。潮湿时回暖变慢、可能热不到高温；风扇始终不超过上限",
        "While heating, the heatsink stays above the dew point. Slower, and maybe not as hot, when humid; the fan stays within its limit",
    )
    private val dewGuardNeedsFw = Str("需要杯垫固件 0.5.2 或更新", "Needs coaster firmware 0.5.2 or later")

    private val picSending = Str("正在发送到杯垫…", "Sending to the coaster…")
    private val picUnreadable = Str("读不了这张图片", "That picture could not be read")
    private val picSomeUnreadable = Str("有几张读不了，已跳过", "Some pictures could not be read and were skipped")
    private val picTooBig =
        Str("压缩后仍放不进杯垫的存储，换一张简单些的图", "Even compressed it does not fit the coaster's storage; try a simpler picture")

    private val cropTitle = Str("调整画面", "Frame it")
    private val cropHint = Str(
        "拖动移动 · 双指缩放 · 双击在「填满」和「整张」之间切换。缩小后空出的地方是黑的，可以再加一张放上去。",
        "Drag to move · pinch to zoom · double-tap toggles fill and whole. What it does not cover stays black — add another picture there.",
    )
    private val cropStillInfo = Str("静态图，将压缩为 560×170 JPEG", "A still; it becomes a 560×170 JPEG")
    private val cropAnimInfo =
        Str("动图 %d 帧；放不下时会自动减帧", "An animation of %d frames; frames are dropped if it does not fit")
    private val cropUse = Str("下一步：设置叠加", "Next: overlay")

    private val collageTitle = Str("拼接", "Collage")
    private val collageHint = Str(
        "屏幕很宽，可以并排放几张。点一张选中，拖动和缩放的是选中的那张。",
        "The panel is wide enough for several. Tap one to select it; dragging and pinching move that one.",
    )
    private val frameFill = Str("填满", "Fill")
    private val frameFit = Str("整张", "Whole")
    private val frameAdd = Str("再加一张", "Add another")
    private val frameRemove = Str("移除这张", "Remove this one")
    private val frameArrange = Str("排列", "Arrangement")
    private val arrangeCols = Str("并排", "Columns")
    private val arrangeRows = Str("上下", "Rows")
    private val arrangeHero = Str("主图 + 副图", "One big, the rest small")
    /**
     * Both texts carry %d before %n, the same as libraryCount, so the selected picture's number
     * comes first and the count second.
     */
    private val frameSelected = Str("选中第 %d 张，共 %n 张", "Picture %d of %n selected")

    private val makeGif = Str("做动图", "Make an animation")
    private val gifTitle = Str("做动图", "Make an animation")
    private val gifHint = Str(
        "按顺序点选图库里的静态图，它们会变成一张动图的每一帧。",
        "Tap the stills in the order you want them; they become the frames of one animation.",
    )
    private val gifNeedTwo = Str("至少选两张", "Choose at least two pictures")
    private val gifDelay = Str("每帧停留 %d ms", "%d ms per frame")
    /**
     * Frames go in as %d and the loop time as %s, so the caller picks the decimals. For example, 4
     * frames at 250 ms each come to about 1 s per loop.
     */
    private val gifChosen = Str("已选 %d 帧 · 约 %s 秒一轮", "%d frames · about %s s per loop")
    private val gifNoStills = Str(
        "图库里还没有静态图。动图不能再当帧用。",
        "There are no stills in the library yet. An animation cannot be used as a frame.",
    )

    private val gifMake = Str("生成", "Build")
    private val picDownloading = Str("正在取图…", "Fetching the pictures…")
    private val detail = Str("详情", "Details")
    private val detailShow = Str("展开", "Show")
    private val detailHide = Str("收起", "Hide")
    private val bus = Str("母线", "Bus")
    private val cop = Str("能效比 COP", "COP")
    private val fan = Str("风扇", "Fan")
    private val energyToday = Str("今日电能", "Energy today")
    private val energyTotal = Str("累计电能", "Energy total")
    private val runtime = Str("运行时长", "Runtime")
    private val firmware = Str("固件", "Firmware")
    private val fwCurrent = Str("当前 %s", "Running %s")
    private val fwLatest = Str("最新 %s", "Latest %s")
    private val fwUpdate = Str("更新固件", "Update firmware")
    private val fwAvailable = Str("可更新到 %s", "%s available")
    private val fwNewer = Str(
        "有新版本",
        "update available",
    )
    /**
     * The text promises about a minute offline after sending. fwOffline is used when nothing was
     * sent at all.
     */
    private val fwSent =
        Str(
            "已发送。杯垫会重启更新，离线约一分钟。",
            "Sent. The coaster will restart to update and be offline for about a minute.",
        )
    private val fwOffline = Str("杯垫离线，没有发出", "The coaster is offline; nothing was sent")
    private val fwUpToDate = Str("已经是最新固件", "The coaster is already on the latest firmware")
    private val fwNone = Str("服务器上还没有发布固件", "No firmware has been published yet")
    /**
     * This explains why an interrupted update is recoverable: the old firmware stays in place
     * while the recovery partition downloads.
     */
    private val fwHint =
        Str(
            "更新时杯垫会先停止控温，再重启进入恢复分区下载。断电或断网都不会变砖——旧固件还在。",
            "The coaster stops cooling first, then restarts into its recovery partition to download. Losing power or network does not brick it — the old firmware is still there.",
        )
    private val galleryMine = Str("我的图片", "My pictures")
    private val galleryMarket = Str("图片市场", "Market")
    private val galleryShares = Str("我的分享", "My shares")
    /**
     * %d is the current count and %n is the library size. libraryFull is the message once they are
     * equal.
     */
    private val libraryCount = Str("%d / %n 张", "%d of %n")
    /**
     * The name defaults to a running number, with separate wording for stills and animations.
     */
    private val defaultPicName = Str("图片 %d", "Picture %d")
    private val defaultAnimName = Str("动图 %d", "Animation %d")
    private val nameTitle = Str("给这张图起个名字", "Name this picture")
    private val nameLabel = Str("名字", "Name")
    private val nameHint = Str("图库、市场里都用这个名字", "Shown in your library and, if you share it, the market")
    private val renameTitle = Str("改名", "Rename")
    private val rename = Str("改名", "Rename")
    private val pictureRenamed = Str("已改名", "Renamed")
    private val picStillShort = Str("静图", "Still")
    private val picAnimShort = Str("动图 · %d 帧", "Animation · %d frames")
    private val fromMarket = Str("来自市场", "From the market")
    private val libraryEmptyTitle = Str("图库还是空的", "Your library is empty")
}
