package cn.britevia.frostflare

// UI strings, each as a Chinese and an English text.
object S {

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
     * %d is the shares still left and %n the per-24-hour limit, two separate numbers: with 2 left
     * of 5, the English reads "2 shares left today (5 per 24 hours)".
     */
    val shareRemaining = Str(
        "今天还能分享 %d 次（24 小时内最多 %n 次）",
        "%d shares left today (%n per 24 hours)",
    )
    /**
     * Only %n, the 24-hour limit, is filled in here; no remaining count appears.
     */
    val shareNoneLeft = Str(
        "24 小时内的 %n 次分享已经用完，过些时候再来",
        "All %n shares for the last 24 hours are used; try again later",
    )
    /**
     * This appears alone as a notice and also as errSuspended.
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
     * Chinese puts the name after 原作者, English after "by"; both use the single %s.
     */
    val originBy = Str("原作者 %s", "by %s")
    val addsN = Str("%d 人添加", "%d added")
    val addToLibrary = Str("加到图库", "Add")
    val addToMyLibrary = Str("加到我的图库", "Add to my library")
    val inLibrary = Str("已在图库", "In library")
    val mineTag = Str("我分享的", "Yours")
    val report = Str("举报", "Report")
    /**
     * %s is the search text the user typed, set inside 「」 or curly quotes.
     */
    val noResults = Str("没有找到「%s」", "Nothing called “%s”")
    val noResultsFilter = Str("这里还没有图片", "Nothing here yet")
    val noResultsHint = Str("换个说法，或者看看别的分类。", "Try other words, or another category.")
    val noResultsFilterHint = Str("看看别的分类，或者换成全部。", "Try another category, or all of them.")
    val endOfList = Str("没有更多了", "That is everything")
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
    /**
     * This hint names the ⋮ button and the Share to market label; it has to match shareToMarket
     * and the My pictures wording of goMine.
     */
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
     * The same Str instance as notYoursHint, not a copy, so editing that text changes this error
     * as well.
     */
    val errNotYours = notYoursHint
    /**
     * The same instance as shareSuspended; the 3 pictures and 90 days are literal in both texts,
     * so any change to that rule needs these words edited.
     */
    val errSuspended = shareSuspended
    /**
     * Same %n limit as shareNoneLeft; errDailyLimitIn adds the wait time.
     */
    val errDailyLimit = Str("24 小时内最多分享 %n 次，过些时候再来", "At most %n shares per 24 hours; try again later")
    /**
     * %s takes a ready-made duration text rather than a number; Chinese has no space before 后, so
     * "3 小时" yields "约 3 小时后".
     */
    val errDailyLimitIn = Str(
        "24 小时内最多分享 %n 次，约 %s后可以再分享",
        "At most %n shares per 24 hours; you can share again in about %s",
    )
    /**
     * 「我的分享」 / "My shares" refers to the screen goToShares opens; keep the names in step.
     */
    val errAlreadyListed = Str("这张图已经分享过了，在「我的分享」里", "You have already shared this one; see My shares")
    val errDuplicate = Str("市场里已经有一张一模一样的图", "An identical picture is already in the market")
    val errNoListing = Str("这张图已经不在市场里了", "That picture is no longer in the market")
    /**
     * The limit of 50 is written into both texts, unlike progLibraryFull, which takes it as %n.
     */
    val errLibraryFullMarket = Str("图库已满（50 张），先在「我的图片」里删掉一张", "Your library is full (50); remove one in My pictures first")
    val errOwnListing = Str("不能举报自己分享的图", "You cannot report your own picture")
    val errBadReason = Str("请选一个举报理由", "Please choose a reason")
    /**
     * The 200-character limit is literal in both languages.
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
     * The limit of 8 slots is literal in both languages.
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
     * %n is the total count of official programs and %s the count shown on the coaster; both
     * languages keep that order, e.g. "12 · 9 shown on the coaster".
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
     * The quoted "Unknown program" / 「未知程序」 repeats progUnknown, so both texts should change
     * together.
     */
    val progDeleteBody = Str(
        "从程序库删除「%s」？已经装到杯垫上的不受影响，但在 App 里会显示为「未知程序」。",
        "Delete \"%s\" from your library? Copies already installed on a coaster stay, but the app shows them as \"Unknown program\".",
    )
    val progDeleted = Str("已删除", "Deleted")
    val progInstallTitle = Str("把「%s」装到", "Install \"%s\" in")

}
