package cn.britevia.frostflare

/**
 * Every entry is a Str whose first argument is the Chinese text and whose second is the English
 * text of the same message. Adding an entry needs both.
 */
object S {
    private val doneBody = Str("杯垫已经连上 Wi-Fi，绑定到了你的账号。", "The coaster is on Wi-Fi and linked to your account.")
    private val openDevice = Str("进入设备页", "Open the coaster")

    // 收银/权益
    private val cashierTitle = Str("激活云端功能", "Activate cloud features")
    private val cashierIncludes = Str("激活后可以用", "What it unlocks")
    private val featRemote = Str("App 遥控与设置", "Remote control and settings")
    private val featFeeds = Str("天气与自选", "Weather and watchlist")
    private val featPictures = Str("图片与图片市场", "Pictures and the picture market")
    private val featOta = Str("远程升级", "Remote firmware updates")
    private val lifetime = Str("一次付费，终身有效，跟着这台杯垫走", "Pay once, for life — it stays with this coaster")
    private val priceOnce = Str("一次性", "one-time")
    private val goPay = Str("前往支付", "Go to payment")
    private val priceLoading = Str("正在取价格…", "Getting the price…")
    private val priceFailed = Str("没取到价格", "Could not get the price")
    private val noInAppPay = Str("暂时不能在 App 里付款，可以使用激活码", "Paying in the app is not available yet — you can use an activation code")
    private val waitingPayment = Str("正在等待支付结果…", "Waiting for the payment…")
    private val waitingHint = Str("付款完成后回到这里，会自动确认", "Come back here after paying; it confirms by itself")
    /**
     * Pairs with paidRecheck, the button this text points the user to.
     */
    private val waitTimedOut = Str("还没收到付款结果。付过的话，稍等一会儿再点下面的按钮", "No payment has arrived yet. If you paid, wait a moment and tap the button below")
    private val paidRecheck = Str("我已支付，重新检查", "I've paid — check again")
    private val notYetPaid = Str("还没有收到这台杯垫的付款", "No payment for this coaster has arrived yet")
    private val haveCode = Str("已有激活码？", "Have an activation code?")
    private val redeem = Str("兑换", "Redeem")
    /**
     * The length 16 is written into both languages. Any change to the code length has to update
     * both texts together.
     */
    private val codeLen = Str("激活码是 16 位字母和数字", "An activation code is 16 letters and digits")
    private val codeBad = Str("激活码不对，检查一下", "That code is not right — check it")
    private val codeUsed = Str("这个激活码已经用过了", "That code has already been used")
    private val codeVoided = Str("这个激活码已作废", "That code has been voided")
    /**
     * The one-hour wait is fixed in the wording of both languages.
     */
    private val codeTooMany = Str("试得太多了，一小时后再试", "Too many tries — try again in an hour")
    /**
     * Tells the user the code was not spent, unlike codeUsed, which says the code was already
     * consumed.
     */
    private val codeAlreadyActive = Str("这台杯垫已经激活了，激活码没有用掉", "This coaster is already activated; the code was not used")
    private val returning = Str("正在返回…", "Going back…")
    private val taobaoLink = Str("想更便宜？直接在淘宝向我们购买激活，免去高额的交易手续费", "Want it cheaper? Buy the activation from us directly on Taobao and skip the payment platform's hefty fee")
    /**
     * A single entry whose two texts run across two source lines.
     */
    private val whyPaid = Str("为什么收费：开发和服务器维护都有成本。杯垫的基础功能已经免费；买我们成品杯垫的，出厂就带终身激活。App 内支付要付给支付平台一笔手续费，所以比直接向我们购买贵一点。",
                      "Why it costs anything: development and keeping the servers running cost money. Everything the coaster does on its own is already free, and finished coasters we sell come activated for life. Paying in the app carries the payment platform's fee, so it costs a little more than buying from us directly.")

    private val chipNotActivated = Str("未激活", "Not activated")

    // 供电与激活状态的告警
    private val bannerNoSupply = Str("没有接 12 V 电源", "No 12 V supply")
    private val bannerNoSupplyBody = Str("杯垫只靠 USB 供电，不能制冷或制热。检查 12 V 适配器和 DC 插头，接好后会自动恢复。", "The coaster is on USB power only and cannot cool or heat. Check the 12 V adapter and its plug; it recovers by itself once connected.")
    private val bannerWeakSupply = Str("电源功率不够", "Supply too weak")
    /**
     * The 13 V / 6 A figure appears in both texts and has to match.
     */
    private val bannerWeakSupplyBody = Str("12 V 适配器太小，杯垫不会启动制冷制热。换一个 13 V / 6 A 的适配器。", "The 12 V adapter is too small for the coaster to start cooling or heating. Use a 13 V / 6 A adapter.")
    private val bannerBrake = Str("供电保护中", "Supply protection")
    private val bannerBrakeBody = Str("刚刚发生过掉电，硬件保护暂时不让开机；电压稳定后会自动解除。", "The supply just dropped out and the hardware protection is holding; it clears by itself once the voltage is steady.")
    private val bannerNotActivated = Str("云端功能未激活", "Cloud not activated")
    private val bannerNotActivatedBody = Str("杯垫本身照常制冷制热；App 遥控、天气自选、图片和远程升级要为它激活一次", "The coaster works on its own; remote control, weather, pictures and updates need a one-time activation")

    // 注册/登录
    private val register = Str("注册", "Create an account")
    private val haveAccount = Str("已有账号？登录", "Have an account? Sign in")
    private val noAccount = Str("没有账号？注册", "No account? Create one")
    private val sendCode = Str("获取验证码", "Email me a code")
    private val codeSent = Str("验证码已发到邮箱", "Code sent — check your inbox")
    private val emailCode = Str("邮箱验证码", "Email code")
    /**
     * The 6-character minimum is repeated in errWeakPassword. Keep both entries and both languages
     * in step.
     */
    private val passwordRule = Str("密码至少 6 位", "At least 6 characters")
    private val errEmailTaken = Str("这个邮箱已经注册过了", "That email already has an account")
    private val errBadCode = Str("验证码不对或已过期", "That code is wrong or has expired")
    private val errWeakPassword = Str("密码至少 6 位", "Password must be at least 6 characters")
    private val errInvalidEmail = Str("邮箱格式不对", "That is not a valid email address")
    private val errCodeCooldown = Str("刚发过一封，稍等一会儿再试", "A code was just sent; wait a moment before asking again")
    private val errDisposable = Str("不支持临时邮箱", "Disposable email addresses are not accepted")

    // 相册
    private val pictures = Str("背景图片", "Pictures")
    private val addPicture = Str("添加图片", "Add a picture")
    /**
     * The English text "Pictures" here is the tab name. The hints in pickEmptyHint and
     * picturesHint refer to that tab as 「图库」 and "the Pictures tab", so renaming it means editing
     * those texts too.
     */
    private val library = Str("图库", "Pictures")

    private val tabDevices = Str("设备", "Coasters")
    private val tabSettings = Str("设置", "Settings")
    private val help = Str("帮助", "Help")
    private val helpHint = Str("App 和杯垫的使用说明", "How the app and the coaster work")
    private val wikiApp = Str("App", "App")
    private val wikiDevice = Str("杯垫", "Coaster")
    private val wikiAppBlurb = Str("手机上的每一处：账号、设备页、设置、自选、图库", "Every part of the phone app: account, coaster page, settings, watchlist, pictures")
    private val wikiDeviceBlurb = Str("杯垫本身：旋钮、触摸、各页、设置、配对与配网、故障", "The coaster itself: knob, touch, pages, settings, pairing and network setup, faults")
    /**
     * The sample terms are shown as the search field's hint text. The Chinese and English samples
     * differ, matching their language's wiki wording.
     */
    private val wikiSearch = Str("搜索，比如「长按」「配网」", "Search, e.g. \"hold\", \"Wi-Fi\"")
    /**
     * Both texts take the search term through one %s. The Chinese wraps it in 「」 and the English
     * in escaped quotes, so the placeholder count must stay equal.
     */
    private val wikiNoResults = Str("没有找到「%s」；试试另一组，或换个词", "Nothing for \"%s\"; try the other group or another word")
    private val version = Str("版本", "Version")
    private val checkUpdate = Str("检查更新", "Check for updates")
    private val updateTitle = Str("有新版本", "Update available")
    /**
     * The one %s is the version text shown after the product name in both languages.
     */
    private val updateBody = Str("霜焰 %s 可以更新了。", "Frostflare %s is available.")
    private val updateMandatory = Str("这个版本已不再受支持，需要更新后才能继续使用。", "This version is no longer supported; please update to continue.")
    private val updateNow = Str("下载更新", "Download")
    private val updateLater = Str("稍后", "Later")
    private val updatePause = Str("暂停", "Pause")
    private val updateInstall = Str("安装", "Install")
    /**
     * %% is a literal percent sign in format syntax, so an argument of 42 reads "Downloading…
     * 42%". Both texts take a single integer and must keep the same placeholders.
     */
    private val updateDownloading = Str("正在下载… %d%%", "Downloading… %d%%")
    private val updateCurrent = Str("已经是最新版本", "You have the latest version")
    private val updateCorrupt = Str("安装包校验失败，已删除，请重新下载", "The download failed its integrity check and was removed; download it again")
    private val updateInterrupted = Str("下载中断了，已下载的部分会保留，再点一次继续", "The download was interrupted; what was fetched is kept, tap again to resume")
    private val updateChecking = Str("正在检查…", "Checking…")

    private val close = Str("关闭", "Close")
    private val connecting = Str("连接中", "Connecting")
    private val openWatchlist = Str("去自选", "Open Watchlist")
    private val openLibrary = Str("去图库", "Open Pictures")
    /**
     * The long text spans two source lines; both halves form one entry.
     */
    private val libraryHint = Str("图库属于账号，每台杯垫在自己的页面里从这里选背景。删掉一张，已经显示它的杯垫不受影响。",
                          "The library is your account's; each coaster picks its background from it on its own page. Removing one does not take it off a coaster already showing it.")
    private val pictureAdded = Str("已加入图库", "Added to the library")
    private val backgroundTitle = Str("背景图片", "Background picture")
    private val pickMine = Str("我的图库", "My library")
    private val useThisPicture = Str("用这张", "Use this")
    private val pickMarketHint = Str("加到图库后直接打开预览，调好再发送到这台杯垫", "Adding one opens its preview, to arrange and send to this coaster")
    private val pickMarketOffline = Str("杯垫离线：可以先加到图库，上线后再发送", "The coaster is offline: add to your library now, send once it is back")
    /**
     * Names both the market and the Pictures tab as the two ways to fill an empty library.
     */
    private val pickEmptyHint = Str("图库里还没有图片：从市场挑一张，或到「图库」页添加自己的", "The library is empty: pick one from the market, or add your own on the Pictures tab")
    private val picturesHint = Str("点一张先预览，调好时间、日期、天气再发送到杯垫；添加和删除在「图库」页", "Tap one to preview it with the clock, date and weather, then send it; add and remove on the Pictures tab")
    private val picPreviewTitle = Str("预览", "Preview")
    /**
     * Also spans two source lines as a single entry.
     */
    private val picPreviewHint = Str("这就是杯垫自定义页上的样子。时间、日期、天气的开关和颜色会和图片一起发送。",
                             "This is how the coaster's custom page will look. The clock, date and weather settings go with the picture.")
    private val overlayTime = Str("时间", "Clock")

    // 自定义页的样式
    private val customStyleHintLong = Str("只改背景和时间、日期、天气的显示，不发送图片。", "Changes only the background and the clock, date and weather — no picture is sent.")
    private val overlayBg = Str("背景", "Background")
    private val bgBlack = Str("纯黑", "Black")
    private val bgGradient = Str("渐变", "Gradient")
    private val bgStars = Str("星野", "Stars")
    private val bgPhoto = Str("图片", "Picture")
    private val bgUseStored = Str("用杯垫上已有的图片", "Uses the picture already on the coaster")
    private val customStyle = Str("自定义页样式", "Custom page style")
    private val customStyleHint = Str("背景、时间、日期、天气——不换图片", "Background, clock, date, weather — without sending a picture")
    private val customStyleSent = Str("样式已发送到杯垫", "Style sent to the coaster")
    private val picShown = Str("已显示在杯垫上", "Now showing on the coaster")
}
