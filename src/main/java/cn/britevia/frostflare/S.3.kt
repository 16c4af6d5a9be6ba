package cn.britevia.frostflare

// UI strings (Chinese, English) for the coaster's Wi-Fi setup, pairing, connection and
// cloud activation screens.
object S {
    /**
     * The three signal strings are coarse bands; each wording says nothing about numeric
     * thresholds, so the cut-offs live wherever the band is chosen.
     */
    private val nearby = Str("附近的杯垫", "Nearby coasters")
    private val coasterKind = Str("霜焰杯垫", "Frostflare coaster")
    private val signalStrong = Str("信号强", "Strong signal")
    private val signalFair = Str("信号中", "Fair signal")
    private val signalWeak = Str("信号弱，靠近一点", "Weak signal — move closer")

    private val wifiNetworks = Str("Wi-Fi 网络", "Wi-Fi networks")
    /**
     * The limit of 5 here must match the "5" in wifiReplaced; change both together.
     */
    private val wifiManageHint =
        Str(
            "杯垫记住的 Wi-Fi（最多 5 个）。通过蓝牙修改，要站在杯垫旁边，杯垫没网也能改",
            "The networks the coaster remembers (up to 5). Changed over Bluetooth next to the coaster — works even when it is offline"
        )
    private val wifiManage = Str("配网", "Network setup")
    private val wifiPrepareTitle = Str("先在杯垫上打开配网", "First, open network setup on the coaster")
    /**
     * The English steps quote the coaster's menu path in Chinese (设置 › 连接 › Wi-Fi), so the user
     * can match it to the labels on the coaster's screen. Keep that path identical in both
     * languages.
     */
    private val wifiPrepareSteps =
        Str(
            "1. 在杯垫屏幕上从顶端下滑，打开 设置 › 连接 › Wi-Fi\n2. 杯垫显示「配网」，开始 5 分钟倒计时\n3. 手机放在杯垫旁边，点下面的按钮",
            "1. On the coaster, swipe down from the top and open 设置 › 连接 › Wi-Fi\n2. It shows 配网 (network setup) and counts down five minutes\n3. Keep the phone next to it and tap the button below"
        )
    /**
     * This is why every Wi-Fi screen first asks the user to open 配网 on the coaster: Bluetooth is
     * only available during its five-minute countdown.
     */
    private val wifiPrepareWhy =
        Str(
            "平时杯垫的蓝牙是关着的：蓝牙和 Wi-Fi 共用一根天线，一直开着会让杯垫连不上服务器",
            "The coaster's Bluetooth is normally off: it shares one antenna with Wi-Fi, and left on it keeps the coaster from reaching the server"
        )
    private val wifiFind = Str("杯垫在倒计时了，开始查找", "It is counting down — find it")
    private val wifiFinding = Str("正在附近找这台杯垫…", "Looking for this coaster nearby…")
    private val wifiConnecting = Str("正在通过蓝牙连接…", "Connecting over Bluetooth…")
    private val wifiRemembered = Str("杯垫记住的网络", "Remembered on the coaster")
    private val wifiNow = Str("正在使用", "In use")
    private val wifiTrying = Str("正在连接", "Connecting")
    private val wifiOffline = Str("杯垫现在没有连上任何网络", "The coaster is not on any network right now")
    private val wifiNone = Str("还没有记住任何网络", "No networks remembered yet")
    private val wifiUse = Str("换到它", "Use")
    private val wifiForget = Str("删除", "Forget")
    private val wifiAddTitle = Str("添加网络", "Add a network")
    private val wifiScan = Str("搜索附近的 2.4 GHz 网络", "Find nearby 2.4 GHz networks")
    private val wifiScanning = Str("手机正在搜索…", "The phone is searching…")
    private val wifiScanNone =
        Str("附近没有 2.4 GHz 网络；隐藏网络请在下面手动输入名称", "No 2.4 GHz networks nearby; type a hidden network's name below")
    /**
     * Android returns no Wi-Fi scan results without location permission, and none while the
     * phone's Location switch is off. That is why there are two separate messages, and each still
     * offers typing the name by hand.
     */
    private val wifiScanNeedsLocation =
        Str(
            "安卓要求有位置权限才能列出 Wi-Fi（只用来列网络）；也可以在下面手动输入名称",
            "Android needs location permission to list Wi-Fi (used only for the list); or type the name below"
        )
    private val wifiScanLocationOff =
        Str(
            "请打开手机的「位置信息」开关，安卓关着它时搜不到 Wi-Fi；也可以手动输入名称",
            "Turn on the phone's Location: Android lists no Wi-Fi without it. Or type the name below"
        )
    private val wifiScanUnsupported = Str("这里搜不了 Wi-Fi，请手动输入名称", "Cannot search for Wi-Fi here; type the name below")
    private val wifiSave = Str("保存到杯垫", "Save to coaster")
    private val wifiSaved = Str("已保存到杯垫", "Saved on the coaster")
    /**
     * %s is the name of the network that was dropped to make room for the new one.
     */
    private val wifiReplaced =
        Str("已保存；已满 5 个，替换了最久没用的「%s」", "Saved. It was full, so \"%s\" (the least used) was replaced")
    private val errCoasterBound =
        Str(
            "这台杯垫还绑定着一个账号。先在杯垫上 设置 › 连接 › 账号 解除绑定（会恢复出厂，清除原账号的数据），再添加",
            "This coaster is still linked to an account. Unlink it on the coaster first (设置 › 连接 › 账号 — this resets it and clears the old account's data), then add it"
        )
    private val errBindFailed = Str("杯垫没有接受绑定，请再试一次", "The coaster did not accept the link; try again")
    /**
     * This takes two placeholders: %1 is the network that failed and %2 is the one the coaster
     * fell back to. It uses numbered %1/%2 rather than %s, so it needs substitution that knows
     * those markers.
     */
    private val wifiJoinFailedBack =
        Str("没连上「%1」（密码或信号？），杯垫回到了「%2」", "Could not join \"%1\" (password or signal?); the coaster went back to \"%2\"")
    private val wifiJoinFailed = Str("杯垫还没连上「%s」：检查密码，确认它是 2.4 GHz、信号够强", "The coaster has not joined \"%s\": check the password, that it is 2.4 GHz, and the signal")
    private val wifiJoined = Str("杯垫已连上「%s」", "The coaster joined \"%s\"")
    private val wifiNotNearby = Str("没找到这台杯垫：确认它屏幕上的「配网」还在倒计时，手机靠近一点", "Could not find this coaster: check its 配网 card is still counting down, and move closer")
    /**
     * The limit is in bytes, not characters, so a name written in multi-byte characters reaches it
     * well before 32 characters.
     */
    private val wifiBadSsid = Str("网络名称不能为空，也不能超过 32 个字节", "The network name must be 1–32 bytes")
    private val wifiLost = Str("蓝牙连接断了，再试一次", "The Bluetooth link dropped; try again")
    private val wifiRetry = Str("再找一次", "Try again")

    private val noneFound = Str("没找到杯垫", "No coasters found")
    private val noneFoundHint =
        Str(
            "把手机靠近杯垫，并确认它在配对状态（屏幕上有配对卡片和倒计时）。",
            "Hold the phone near the coaster and check it is in pairing mode (a pairing card with a countdown on its screen)."
        )
    private val wifiName = Str("Wi-Fi 名称", "Wi-Fi name")
    private val wifiPassword = Str("Wi-Fi 密码", "Wi-Fi password")
    private val wifi5gHint = Str("杯垫只支持 2.4G Wi-Fi", "The coaster only joins 2.4 GHz Wi-Fi")
    private val stepConnect = Str("连接杯垫", "Connecting")
    private val stepWifi = Str("配置 Wi-Fi", "Joining Wi-Fi")
    private val stepBind = Str("绑定到账号", "Adding to your account")
    private val addDone = Str("添加完成", "Done")
    private val errWifiBadPassword = Str("Wi-Fi 密码不对", "Wrong Wi-Fi password")
    private val errWifiNotFound = Str("找不到这个 Wi-Fi（杯垫只支持 2.4G）", "That network was not found — the coaster only joins 2.4 GHz")
    private val errWifiFailed = Str("杯垫没能连上这个 Wi-Fi。确认密码、确认是 2.4G，并看看路由器是否拦截了新设备，然后再试", "The coaster could not join this network. Check the password and that it is 2.4 GHz, and whether the router blocks new devices, then try again")
    private val errPop = Str("配对码不对", "That pairing code is wrong")
    private val errBleTimeout = Str("杯垫没有响应，靠近一点再试", "The coaster did not answer — move closer and try again")
    private val errNotACoaster = Str("这不是一台霜焰杯垫", "That is not a Frostflare coaster")

    private val guideConnect = Str("连接", "Connect")
    private val guideActivate = Str("激活检查", "Activation")
    private val guideWifi = Str("配网", "Wi-Fi")
    private val guideDone = Str("完成", "Done")
    private val connectIntroTitle = Str("在杯垫上打开配对", "Open pairing on the coaster")
    private val connectIntro =
        Str(
            "新杯垫插上电就在等手机连接；用过的杯垫在 设置 › 连接 › 配对 打开。手机放在杯垫旁边。",
            "A new coaster waits for the phone as soon as it is plugged in; on one that has been used, open 设置 › 连接 › 配对. Keep the phone next to it."
        )
    private val connectThis = Str("连接这台杯垫", "Connect to this coaster")
    private val connectingInfo = Str("正在连接杯垫，读取序列号…", "Connecting and reading the serial number…")
    private val serialLabel = Str("序列号", "Serial number")
    private val checkingActivation = Str("正在确认云端激活…", "Checking cloud activation…")
    private val activatedOk = Str("云端已激活", "Cloud activated")
    private val notActivatedTitle = Str("这台杯垫的云端功能还没有激活", "This coaster's cloud features are not activated yet")
    private val notActivatedBody =
        Str(
            "制冷制热等基础功能已经免费可用；云端（App 遥控、天气与自选、图片、远程升级）需要为这台杯垫激活一次，终身有效。",
            "Cooling, heating and everything the coaster does on its own are already free. The cloud — remote control, weather and watchlist, pictures, remote updates — is activated once for this coaster, for life."
        )
    /**
     * %s is the price text. activate below is the same label without a placeholder.
     */
    private val activateWithPrice = Str("激活 %s", "Activate · %s")
    private val activate = Str("激活", "Activate")
    private val recheck = Str("重新检查", "Check again")
    private val localOnly = Str("先不联网，只在本地使用", "Skip for now — use it without the cloud")
    private val checkUnreachableTitle = Str("连不上服务器，没能确认激活", "Could not reach the server to check activation")
    /**
     * An unreachable server is kept apart from "not activated", so a network failure never tells
     * the user they must pay.
     */
    private val checkUnreachableBody = Str("这不代表没有激活。检查手机的网络，然后重试。", "That does not mean it is not activated. Check the phone's connection and try again.")
    private val checkRateLimited = Str("查得太频繁，稍等一分钟再试", "Checked too often — wait a minute and try again")
    private val reconnecting = Str("正在重新连接杯垫…", "Reconnecting to the coaster…")
    private val windowClosedTitle = Str("杯垫的配对已经结束", "The coaster's pairing has ended")
    /**
     * The text promises that activation will not be checked again after reconnecting. The flow
     * that follows this screen has to keep that promise.
     */
    private val windowClosedBody =
        Str(
            "在杯垫上重新打开配对（设置 › 连接 › 配对），手机放在旁边，然后点「重新连接」。激活已经确认，不用再查。",
            "Open pairing on the coaster again (设置 › 连接 › 配对), keep the phone next to it, then tap Reconnect. The activation is already confirmed."
        )
    private val reconnect = Str("重新连接", "Reconnect")
    /**
     * After a reconnect, the coaster must be the same one whose serial was read and checked; a
     * different one means starting over.
     */
    private val errOtherCoaster = Str("连上的不是刚才那台杯垫，请从头再来", "That is not the coaster from before — please start again")
    private val wifiAndBind = Str("连接 Wi-Fi 并绑定", "Join Wi-Fi and link")
    private val subWrite = Str("写入 Wi-Fi", "Send Wi-Fi")
    private val subJoin = Str("杯垫连网", "Coaster joins")
    private val subBind = Str("绑定账号", "Link account")
    private val subJoinSlow = Str("杯垫连上 Wi-Fi 可能要半分钟", "Joining Wi-Fi can take half a minute")
    private val errBindNotActivated = Str("服务器说这台杯垫还没有激活（可能刚被撤销）", "The server says this coaster is not activated (it may just have been revoked)")
    /**
     * This is a different failure from errCoasterBound: here the serial is online under another
     * account, not merely linked on the device.
     */
    private val errBindInUse = Str("这个序列号此刻正在另一个账号下在线。一台杯垫同时只能在一处在线；如果这台是你的，请联系我们。", "This serial number is online under another account right now. A coaster can only be online in one place; if this one is yours, please contact us.")
}
