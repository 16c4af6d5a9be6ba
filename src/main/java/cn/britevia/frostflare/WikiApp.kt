/*
 * Holds the whole help text as one fixed tree of strings, built when the object is first used and
 * shared by every caller after that. The object exposes one read-only list of sections, and
 * nothing here reads state or takes input. Each section comes from a call to sec and holds entries
 * from calls to a, all given fixed text in Chinese-then-English pairs. The bold markers, lists and
 * the alarm table in the bodies are plain characters inside the strings.
 */
package cn.britevia.frostflare

/**
 * In-app user guide: sections of articles, each with a Chinese and an English title and body.
 */
object WikiApp {

    /**
     * There are four sections in reading order, with six, nine, nine and four entries, and listOf
     * keeps that order. Each sec call gets a Chinese and an English heading, then a Chinese and an
     * English subheading, then its entries. Each a call gets a Chinese and an English title, then
     * a Chinese and an English body. The triple-quoted bodies keep their indentation and line
     * breaks as written. Bodies refer to other entries by title, such as Cloud activation or
     * Program market. A renamed entry therefore needs those mentions changed in both languages.
     */
    val sections: List<WikiSection> = listOf(
        sec(
            "开始", "Getting started",
            "账号、添加第一台杯垫", "Your account and your first coaster",
            a(
                "这个 App 做什么", "What the app is for",
                """
                霜焰 App 是杯垫的遥控器和它的「键盘」。杯垫上一个旋钮就能冰一杯、热一杯；打字、挑图、排预约这类
                在 560×170 的屏上用旋钮做很费劲的事，放在手机上做。

                - **控制**：开关、目标温度、功率模式、冷热方向、定时——和杯垫上做是同一件事。
                - **只在 App 里做的**：添加杯垫、配网（改 Wi-Fi）、预约的新建和修改、闹钟、自定义程序和程序市场、自选清单、图库和自定义页图片、天气城市。
                - App 发出的命令由杯垫自己决定是否执行：按下后控件先显示「发送中」，杯垫执行完回执才落定；被拒会弹回并说原因，
                  没等到回执写「已发送，等待设备确认」，杯垫离线时直说——不会假装已经生效。
                """,
                """
                The Frostflare app is the coaster's remote and its keyboard. The coaster needs only its knob to chill or
                warm a drink; typing, choosing pictures and planning schedules are hard on a 560×170 bar with a knob, so they
                live on the phone.

                - **Control**: power, target, power mode, direction, timers — the same things as on the coaster.
                - **App only**: adding a coaster, network setup (Wi-Fi), creating and editing schedules, alarms, custom programs
                  and the program market, the watchlist, the picture library and custom-page pictures, the weather city.
                - The coaster decides whether a command takes effect: a control shows "sending" until the coaster confirms,
                  springs back with the reason if it refuses, says "sent, not confirmed" when no answer comes, and says so
                  plainly when the coaster is offline — it never pretends a change has happened.
                """
            ),
            a(
                "登录与注册", "Signing in and creating an account",
                """
                用邮箱和密码登录。没有账号时点「没有账号？注册」，填邮箱、点「获取验证码」，用邮件里的验证码设好密码。

                - 这是 Larkspur Works 的统一账号，工作室的各个 App 通用。
                - 昵称、密码和各产品的会员状态在网页上管理：设置 › 账号 › 管理账号。
                - 退出登录在底部「设置」标签里。
                """,
                """
                Sign in with your email and password. With no account yet, tap "No account? Create one", enter your email,
                tap "Email me a code" and set a password with the code from the email.

                - It is one Larkspur Works account for every app the studio makes.
                - Nickname, password and memberships are managed on the web: Settings › Account › Manage account.
                - Sign out is on the Settings tab at the bottom.
                """
            ),
            a(
                "添加一台杯垫", "Adding a coaster",
                """
                在「我的设备」点右上角 ＋，按顶部的四步走：**连接 → 激活检查 → 配网 → 完成**。手机要靠近杯垫，全程走蓝牙。

                1. **连接**：杯垫要处在**配对**状态——开箱第一次（还没有 Wi-Fi）会自动进入；否则在杯垫上打开
                   设置 › 连接 › 配对，它会开 5 分钟蓝牙并显示倒计时。App 列出附近的杯垫（`FF-` 加序列号最后四位），选中后连接。
                2. **激活检查**：App 向服务器确认这台杯垫的云端功能是否已激活。已激活会自动进入下一步；
                   没激活会停下来，可以去激活（见「云端激活」），或选「先不联网，只在本地使用」。
                3. **配网**：选 Wi-Fi（手机搜到的 2.4 GHz 网络，或手动输入名称）、填密码；写入 Wi-Fi、杯垫连网、绑定账号
                   三步依次打勾。杯垫只支持 **2.4 GHz**。
                4. **完成**：可以改个名字，进入设备页。

                - **已经绑定在别的账号上的杯垫不能直接添加**：先由原主人在杯垫上 设置 › 连接 › 账号 解除绑定
                  （会恢复出厂），或在他的 App 里移除。
                - 中途离开（比如去付款）再回来，App 会自动重连；杯垫的配对窗口已关的话，在杯垫上重新打开配对。
                - 添加成功后，杯垫会自动打开新手向导。
                """,
                """
                On My coasters, tap ＋ and follow the four steps at the top: **Connect → Activation → Wi-Fi → Done**. Keep the
                phone next to the coaster; it all goes over Bluetooth.

                1. **Connect**: the coaster must be in **pairing** — out of the box (no Wi-Fi yet) it is on its own; otherwise
                   open Settings › Connect › Pair on the coaster (Bluetooth for 5 minutes, with a countdown). Pick it from the
                   list (`FF-` plus the serial's last four) and connect.
                2. **Activation**: the app asks the server whether this coaster's cloud features are activated. If they are, it
                   moves on by itself; if not, it stops — activate it (see "Cloud activation") or choose "Use it offline for now".
                3. **Wi-Fi**: choose a network (2.4 GHz ones the phone hears, or type the name) and the password; writing the
                   Wi-Fi, joining and linking are ticked off in turn. The coaster only joins **2.4 GHz**.
                4. **Done**: give it a name if you like and open its page.

                - **A coaster linked to another account cannot be added as it is**: its owner unlinks it first
                  (Settings › Connect › Account on the coaster, which resets it) or removes it in their app.
                - Leave halfway (to pay, say) and come back: the app reconnects by itself; if the coaster's pairing window has
                  closed, open pairing on the coaster again.
                - Once added, the coaster opens its setup guide by itself.
                """
            ),
            a(
                "云端激活", "Cloud activation",
                """
                杯垫自己的功能（制冷、制热、模式、屏幕、旋钮、定时）**免费，不需要账号也不需要联网**。
                云端功能——App 遥控与设置、天气与自选、图片与图片市场、远程升级——需要为这台杯垫**激活一次，终身有效**。

                - 激活跟着**这台杯垫（序列号）**走，不跟账号：转手、换账号、解除绑定都不影响。
                - **买我们成品杯垫的，出厂就已激活**，什么都不用做。
                - 没激活时：添加杯垫会停在「激活检查」；已添加的杯垫，设备页顶部有「云端功能未激活」和「激活」按钮。
                - **收银台**：显示最终价格，「前往支付」在浏览器里付款；回到 App 会自动确认，也可以点「我已支付，重新检查」。
                  有激活码的，在「已有激活码？」里输入兑换。
                - App 内支付要付给支付平台一笔手续费，所以比直接向我们购买贵一点。
                """,
                """
                What the coaster does on its own (cooling, heating, modes, screen, knob, timers) is **free, with no account and no
                network**. The cloud features — app control and settings, weather and watchlist, pictures and the picture market,
                remote updates — need the coaster **activated once, for life**.

                - Activation belongs to **this coaster (its serial)**, not to an account: passing it on, changing accounts or
                  unlinking do not touch it.
                - **Finished coasters we sell come activated** — nothing to do.
                - Not activated: adding a coaster stops at "Activation"; a coaster already added shows "Cloud features not
                  activated" with an "Activate" button at the top of its page.
                - **The cashier** shows the final price; "Go to payment" pays in the browser, and coming back confirms it by itself
                  (or tap "I've paid — check again"). With an activation code, redeem it under "Have an activation code?".
                - Paying in the app carries the payment platform's fee, so it costs a little more than buying from us directly.
                """
            ),
            a(
                "权限", "Permissions",
                """
                - **附近的设备（蓝牙）**：添加杯垫和配网时用。
                - **位置**：只在「搜索附近的 2.4 GHz 网络」时用——安卓规定列出 Wi-Fi 需要位置权限，而且手机的「位置信息」
                  开关要开着。不给也行，手动输入网络名称即可。
                - 设置 › App › 权限 里能看到每一项的状态，点一行直接进系统设置。
                """,
                """
                - **Nearby devices (Bluetooth)**: for adding a coaster and for network setup.
                - **Location**: only for "Find nearby 2.4 GHz networks" — Android lists Wi-Fi only with location permission,
                  and with the phone's Location switch on. You can refuse it and type the network name instead.
                - Settings › App › Permissions shows each one; tap a row to open the system page.
                """
            ),
            a(
                "电脑版（Windows）", "On a computer (Windows)",
                """
                官网下载区有 Windows 安装包（Windows 10 及以上，不需要管理员权限，也不用先装 Java）。用同一个账号登录，
                看到的杯垫、图库和程序与手机上一样。

                - **电脑没有蓝牙配网**：添加新杯垫、给杯垫配网请用手机 App；添加过的杯垫在电脑上都能遥控和设置。
                - **宽窗口**：左侧是竖排的标签；「设备」页左边是杯垫列表，右边直接是选中那台的详情。窗口拉窄时自动变回
                  手机布局。窗口大小会被记住。
                - **更新**：设置 › App › 检查更新，下载并校验后运行安装程序，App 先自己退出，装完可以直接再打开。
                """,
                """
                The download section of the website has a Windows installer (Windows 10 or later; no administrator rights,
                no Java to install first). Sign in with the same account and you see the same coasters, pictures and programs
                as on the phone.

                - **No Bluetooth setup on a computer**: add a new coaster and set up its network with the phone app; every
                  coaster already added can be controlled and set up from the computer.
                - **A wide window**: the tabs run down the left; on Coasters the list is on the left and the selected
                  coaster's page on the right. Narrow the window and it becomes the phone layout. The window size is remembered.
                - **Updates**: Settings › App › Check for updates downloads and verifies the installer, then runs it; the app
                  closes itself first and can be opened again straight from the installer's last page.
                """
            ),
        ),

        sec(
            "设备页", "The coaster's page",
            "点列表里的一台杯垫进入", "Tap a coaster in the list",
            a(
                "设备列表", "My coasters",
                """
                每台杯垫一张卡：名字、在线 / 离线、杯底温度、固件版本（有新版本时标出来）。右上角 ＋ 添加，旁边的刷新按键重新读取。
                点一张卡进入它的设备页。
                """,
                """
                One card per coaster: name, online / offline, cup temperature, firmware version (flagged when a newer one is out).
                ＋ at the top right adds one; the refresh button next to it reloads. Tap a card to open its page.
                """
            ),
            a(
                "状态与温度", "State and temperatures",
                """
                最上面的卡片：温控状态（已关闭 / 制冷中 / 制热中 / 保持…）和功率模式、杯底温度、散热端温度、目标和功率。
                杯底、散热和目标三个温度都按温度色带上色（冷蓝到火橙），杯垫离线时变灰。

                - **10 分钟曲线**：功率和杯温两条，**是这部手机停留在本页时记下的**（「本机观察」），离开页面就不再记录。
                - **温度轨**：拖动或点「冰饮 8 · 清凉 15 · 温热 45 · 热饮 58」设目标。可调范围由杯垫的工程限值决定。
                - 杯垫离线时，页面上的控制全部变灰；右上角齿轮（设备设置）仍能打开——配网正是离线时要用的。
                """,
                """
                The top card: state (off / cooling / heating / holding…) and power mode, cup and heatsink temperatures,
                target and power. The cup, heatsink and target are coloured by the temperature ramp (frost blue to flame
                orange), grey while the coaster is offline.

                - **The 10-minute curve**: power and cup temperature, **recorded by this phone while the page is open**
                  ("Seen by this phone"); nothing is recorded while you are elsewhere.
                - **The temperature rail**: drag it, or tap Iced 8 · Cool 15 · Warm 45 · Hot 58, to set the target. Its range
                  comes from the coaster's engineering limits.
                - While the coaster is offline every control is greyed out; the gear at the top right (the coaster's
                  settings) still opens — network setup is exactly what an offline coaster needs.
                """
            ),
            a(
                "开关、功率模式、冷热方向", "Power, power mode and direction",
                """
                卡片下面三块：**开 / 关**、**功率模式**、**冷热方向**。点模式或方向展开选择，每项带一行说明。

                - **功率模式**：标准 · 静音 · 节能 · Turbo。Turbo 风扇开到上限（默认满速）、最大制冷，到温后自动退回。
                - **冷热方向**：自动 · 仅制冷 · 仅制热。锁定一个方向后，需要反方向时杯垫**停机**而不是反向运行。
                - **供电有问题时**，设备页顶部有一条琥珀色提示：没有接 12 V 电源 / 电源功率不够 / 供电保护中
                  （刚掉过电，电压稳定后自动解除）。杯垫这时拒绝开机，开关跟着变灰；故障锁定时也一样。
                - 详细取舍见「杯垫 › 功率模式」「杯垫 › 冷热方向」。
                """,
                """
                Under the card: **power**, **power mode** and **direction**. Tap mode or direction to open the choice; each
                option carries a one-line explanation.

                - **Power mode**: Standard · Silent · Eco · Turbo. Turbo runs the fan at its limit (flat out by default) for maximum
                  cooling and falls back when the target is reached.
                - **Direction**: Auto · Cool only · Heat only. With one direction locked, the coaster **stops** rather than
                  run the other way.
                - **When the supply is the problem**, an amber notice sits at the top of the page: no 12 V supply / supply
                  too weak / supply protection (the supply just dropped out; it clears once the voltage is steady). The
                  coaster refuses to switch on meanwhile and the power switch is greyed; the same while a fault is latched.
                - The trade-offs are under Coaster › Power modes and Coaster › Direction.
                """
            ),
            a(
                "详情", "Details",
                """
                杯垫主页上那一行仪表数据的完整版：室温、湿度、风扇转速与占空、TEC 负载与 COP、母线和 TEC 的电流、电压、
                今日与累计能耗、运行时长。平时收起，只写一行功率、风扇和今日能耗，点开看全部。杯垫没有上报的项显示「--」，不会写成 0。
                """,
                """
                The full version of the instrument line on the coaster's home page: room temperature, humidity, fan speed and
                duty, TEC load and COP, bus and TEC current and voltage, energy today and in total, running time. Anything the
                coaster did not report reads "--", never 0. Folded to one line (power, fan, energy today) until tapped.
                """
            ),
            a(
                "定时：倒计时与预约", "Timers: countdown and schedules",
                """
                **倒计时 = 再工作 N 分钟然后关闭**（5 分钟到 4 小时）。

                - 它**只在温控开着时走**，所以先设好再开机也对。
                - **一次性**：到点关机后它自己失效，下次要用再打开。App 显示的是杯垫报上来的状态和剩余分钟。
                - 不需要时钟，断电后也能用。

                **预约 = 到点开机**，最多 8 条，可以同时生效：

                - 每条有时间、重复（不重复 / 每天 / 工作日 / 周末）、名字，以及可选的「到点后的温度」（不改 / 8 / 15 / 45 / 58 °C）。
                - **新建、改时间、改重复、命名、删除只在 App 里**；杯垫上只能逐条开关。
                - 点一条展开编辑：时间用时、分两个滚轮划，改好按「保存」才发给杯垫；每条左边的开关和右边的 × 立即生效。
                - 重复的预约一直有效；「不重复」的响过一次后自己关掉。
                - 预约需要时钟：杯垫时间没校准时会显示「待校时」（设备设置 › 时钟）。
                - 改预约不会让正在走的倒计时重新开始。
                """,
                """
                **Countdown = run N more minutes, then switch off** (5 minutes to 4 hours).

                - It **only counts while the coaster is on**, so setting it before switching on does the right thing.
                - **One-shot**: once it has switched the coaster off it is gone; switch it on again next time. The app shows
                  what the coaster reports — armed or not, and the minutes left.
                - It needs no clock, so it works after a power cut.

                **Schedules = switch on at a time**, up to 8, all active at once:

                - Each has a time, a repeat (once / daily / weekdays / weekends), a name, and an optional
                  "temperature when it fires" (leave as is / 8 / 15 / 45 / 58 °C).
                - **Creating, re-timing, repeat, naming and deleting are app-only**; the coaster can only switch each one on or off.
                - Tap one to edit it: the time is two wheels, hour and minute, and nothing reaches the coaster until Save;
                  the switch on the left and the × on the right act at once.
                - Repeating schedules stay armed; a "once" schedule switches itself off after it fires.
                - Schedules need the clock: an unset clock shows "needs time" (coaster settings › Clock).
                - Editing a schedule does not restart a running countdown.
                """
            ),
            a(
                "闹钟", "Alarms",
                """
                **闹钟 = 到点提醒一件事**：「该喝水啦」「准备下班啦」。设备页「定时」下面的「闹钟」一节。它和预约用同一套时间规则，
                但**只提醒、不动温控**——预约到点开机，闹钟到点亮屏说一句话。

                每条闹钟有六项，最多 8 条：

                | 项 | 取值 | 默认 |
                |---|---|---|
                | 开关 | 开 / 关 | 开 |
                | 时间 | 时:分 | 下一个整点 |
                | 重复 | 不重复 / 每天 / 工作日 / 周末 | 每天 |
                | 备注 | 最多 12 个字，可留空；不能用表情符号 | 空 |
                | 自动关闭 | 10 秒 / 30 秒 / 1 分钟 / 5 分钟 / 不自动关闭 | 10 秒 |
                | 温控关闭时也响 | 是 / 否 | 是 |

                - 点一条展开编辑（时间用时、分两个滚轮划），改好按「保存」才发给杯垫；每条左边的开关和右边的 × 立即生效。
                - **到点时杯垫**亮屏，盖上一张闹钟卡片（铃铛、时间、大字备注；没写备注时只写「闹钟」），响提示音（跟杯垫的音量走，
                  卡片在时每 5 秒再响一次，最多 1 分钟），氛围灯青色呼吸。
                - **提示音可以关**：本节最下面的「闹钟提示音」，或杯垫上 设置 › 声音 › 闹钟音（默认开）。关掉后闹钟只亮屏和氛围灯、不响；
                  它对所有闹钟一起生效。杯垫固件太旧时这个开关是灰的，写着需要更新固件。
                - **关掉它**：在杯垫上转、按、点都行，只关卡片，不做别的。没人碰时按「自动关闭」的时长自己收起。
                - **不响的时候**：杯垫时间没校准（显示「待校时」）；关了「温控关闭时也响」而温控关着；屏幕正显示故障卡（这一次算响过）。
                - 「不重复」的闹钟响过一次后自己关掉，App 和小程序里都会显示为关。
                - **在 App 和小程序里新建和修改**；杯垫上只能在 定时 › 闹钟 里逐条开关。表存在杯垫上，几点响由杯垫自己判断，断网照常响。
                - App 显示的是杯垫报上来的表：改动发出后显示「发送中」，杯垫确认后才落定；被拒会弹回并说原因。
                """,
                """
                **An alarm = remind me of something at a time**: "time to drink some water", "time to head home". It is the
                Alarms part of the coaster's page, under Timer. It uses the same time rules as a schedule, but **only reminds —
                it never touches temperature control**: a schedule switches the coaster on, an alarm lights the screen with a line of text.

                Each alarm has six settings, up to 8 alarms:

                | Setting | Values | Default |
                |---|---|---|
                | Switch | on / off | on |
                | Time | hour:minute | the next full hour |
                | Repeat | once / daily / weekdays / weekends | daily |
                | Note | up to 12 characters, may be empty; no emoji | empty |
                | Dismisses itself after | 10 s / 30 s / 1 min / 5 min / stays until touched | 10 s |
                | Rings while temperature control is off | yes / no | yes |

                - Tap an alarm to edit it (the time is two wheels, hour and minute); nothing goes to the coaster until Save. The switch on the left and the × on the right act at once.
                - **When it rings**, the coaster wakes its screen and covers the page with an alarm card (a bell, the time and the
                  note in large type; just "Alarm" without a note), plays a chime (at the coaster's volume, again every 5 s while
                  the card is up, for at most a minute) and breathes its lamp in cyan.
                - **The chime can be switched off**: "Alarm chime" at the bottom of this section, or on the coaster in
                  Settings › Sound › Alarm tone (on by default). Off, an alarm only lights the screen and the lamp, without a sound;
                  it applies to every alarm. With coaster firmware too old for it, the switch is greyed and says the firmware
                  needs updating.
                - **To dismiss it**, turn, press or tap the coaster: that only closes the card. Left alone, it closes after its
                  "dismisses itself after" time.
                - **It does not ring** when the coaster's clock is not set (it shows "needs time"); when "rings while temperature
                  control is off" is switched off and temperature control is off; or while a fault card is showing (that ring counts as done).
                - A "once" alarm switches itself off after it rings, and shows as off in the app and the mini program.
                - **Created and edited in the app and the mini program**; on the coaster, Timer › Alarms only switches each one on or off. The list is kept on the coaster,
                  which decides when to ring by itself, so alarms ring without a network too.
                - The app shows the list the coaster reports: a change shows "sending" until the coaster confirms it, and springs
                  back with the reason if the coaster refuses.
                """
            ),
            a(
                "背景图片与自定义页样式", "Background picture and custom-page style",
                """
                杯垫的「自定义页」可以显示一张你的图片（静图或动图），上面叠时间、日期和天气。

                - **每张图带着自己的叠加**：时间、日期、天气的开关、颜色、位置和大小跟着图存在图库里（添加图片时设好，
                  也可以在图库里「编辑叠加」）。同一张照片，天在左边就该把时钟放右边。
                - **选择图片**：从图库挑一张，弹出和杯垫屏幕**同比例**的预览（包括状态栏），以这张图自己的叠加为起点。
                  还可以再调：开关、选颜色、**直接拖动**摆位置（吸附到中线、边距和彼此的边；和状态栏重叠会标出来）、
                  各自缩放 60–140 %，「重置位置和大小」回到自动排版。**这里的改动只发给这台杯垫，不存回图库**。
                  点「发送到杯垫」，杯垫会自动切到图片背景。
                - 连着发：同一张图只改了叠加，不打断正在传的图；换了一张，直接发新的。
                - 图片通过服务器送达，可能要几分钟；App 会提示「可能需要几分钟同步」，一直没有的话再发一次。
                - **天气要这台杯垫设了天气城市才会显示**（杯垫设置 › 天气城市）。没设城市时，预览里的天气只是示例，
                  打开天气叠加会提示，点「去设置城市」选好后回到预览。
                - **自定义页样式**：只改背景（纯黑 / 渐变 / 星野 / 图片）和时间、日期、天气的显示，不发送图片。
                - **「我的图库 · 图片市场」**：选择图片页顶上的两栏。在市场那一栏挑：没在图库里的点「加到图库」，
                  加进去后直接打开这张图的预览，调好就发送；已经在图库里的点「用这张」，打开图库里那一份，不会重复添加。
                  杯垫离线时也能逛、能加，等它上线再发送。
                - 图库为空时可以先去市场那一栏挑一张，或到底部「图库」添加自己的。
                """,
                """
                The coaster's custom page can show your picture (still or animated) with the time, date and weather over it.

                - **Each picture carries its own overlay**: whether the time, date and weather show, their colours,
                  places and sizes are saved with the picture in the library (set when adding it, or with "Edit overlay"
                  in the library). One photo has its sky on the left and wants the clock on the right; another does not.
                - **Choose a picture**: pick one from the library and a preview **in the coaster's proportions** opens
                  (status bar included), starting from the picture's own overlay. You can still adjust it: switch items,
                  pick colours, **drag** them into place (they snap to the centre lines, margins and each other's edges;
                  overlap with the status bar is marked), scale each one 60–140 %; "Reset positions and sizes" returns to
                  the automatic layout. **Changes made here go to this coaster only and are not saved to the picture.**
                  Then "Send to coaster" — the coaster switches to the picture background by itself.
                - Sending again: the same picture with only the overlay changed does not interrupt one still on its way;
                  a different picture is simply sent.
                - Pictures go through the server and can take a few minutes; the app says so, and if it never arrives, send it again.
                - **The weather shows only once this coaster has a weather city** (coaster settings › Weather city). Without
                  one, the weather in the preview is just a sample; switching the weather on says so, and "Set the city"
                  goes there and comes back to the preview.
                - **Custom page style**: change only the background (black / gradient / stars / picture) and the clock, date
                  and weather — without sending a picture.
                - **"My library · Market"**: the two sections at the top of the choose-a-picture page. On the market
                  side, "Add" puts a picture in your library and opens its preview at once, ready to arrange and send;
                  one already there says "Use this" and opens your copy instead of adding another. While the coaster is
                  offline you can still browse and add, and send once it is back.
                - With an empty library, pick one on the market side, or add your own on the Pictures tab.
                """
            ),
            a(
                "程序与我的程序库", "Programs and My programs",
                """
                设备页的「程序」卡片写着杯垫正在运行的程序（可以「停止」），点进去是这台杯垫的程序页。程序是一段温度曲线：
                几个时间点上的温度，点与点之间直线过渡（杯垫上怎么选、怎么运行见「杯垫」里的「程序」）。

                - **当前**：正在运行的程序和「停止」。启动、停止、装入、移除和隐藏都和其他控制一样：先显示「发送中」，
                  杯垫回执后才落定；被拒会弹回并说原因。
                - **杯垫上的自定义程序**：8 个位置。每个位置可以「启动」或「移除」；名字来自你的程序库，
                  程序库里找不到的（例如已经删掉的）写「未知程序」。
                - **官方程序**：10 个，不能修改，收在程序库下面，点开才列出。开关决定杯垫的程序页里列不列出它；⋮ 里可以「以此为模板新建」。
                - **我的程序库**：属于账号，最多 30 个，所有杯垫共用。「新建」从空白、任一官方程序或库里的程序开始；
                  ⋮ 菜单里有编辑、**装到杯垫**（选 1–8 号位置，已占用的会被替换）、分享到市场、以此为模板新建、删除。
                  杯垫上装的是装入那一刻的副本：编辑之后要重新装一次。
                - **「我的程序 · 程序市场」**：程序库一节顶上的两栏。在市场那一栏挑：没在库里的点「加到程序库」，
                  加进去后直接弹出选位置，装到这台杯垫（取消也行，程序留在库里）；已经在库里的点「装到杯垫」。
                  杯垫离线或固件不支持自定义程序时只加到程序库。
                - **编辑器**：名称（最多 8 个字，杯垫最多存 28 字节，一个表情算 4 字节；不能含英文引号和反斜杠）、
                  可选的**简介**（最多 60 字：怎么用、适合做什么；只在 App 里显示，不发到杯垫，库里写在名称下面）、
                  种类（热饮 / 冷饮 / 食物，就是杯垫程序页的三个标签）、杯内温度补偿开关、1–5 个点
                  （分钟 + 温度，第一个点在第 0 分钟，时间递增，最长 1440 分钟；温度 −10…75 °C，0.5 °C 一档），
                  以及最后一个点之后「一直保持」还是「结束并关闭」（后者至少 2 个点）。曲线预览按杯垫的温度色带着色；
                  不符合要求的地方当场写出来。
                - 杯垫固件不支持自定义程序时，程序页会说明需要先更新固件；程序库和程序市场照常可用。
                """,
                """
                The Programs card on a coaster's page shows what program the coaster is running (with Stop); tap it for
                this coaster's programs page. A program is a temperature curve: temperatures at a few points in time,
                with a straight line between neighbouring points (how they are chosen and run on the coaster is under
                "Programs" in the coaster section).

                - **Now**: the running program and Stop. Starting, stopping, installing, removing and hiding work like
                  every other control: "sending" until the coaster confirms, springing back with the reason if it refuses.
                - **Custom programs on the coaster**: 8 slots, each with Start and Remove. Names come from your library;
                  a program that is not in it (for example one you deleted) shows as "Unknown program".
                - **Official programs**: ten, not editable, folded below the library (tap to list them). The switch decides
                  whether the coaster's programs page lists it; the ⋮ menu offers "New from this template".
                - **My programs**: belongs to your account, up to 30, shared by every coaster. "New" starts from blank,
                  any official program or one in your library; each program's ⋮ menu has Edit, **Install on coaster**
                  (pick slot 1–8; one in use is replaced), Share to the market, New from this template, and Delete.
                  A coaster holds the copy made when it was installed: after editing, install it again.
                - **"My programs · Program market"**: the two sections at the top of the library. On the market side,
                  "Add to my programs" puts one in your library and goes straight on to choosing a slot on this coaster
                  (cancel and it simply stays in the library); one already there says "Install on coaster". While the
                  coaster is offline, or its firmware has no custom programs, it only adds.
                - **The editor**: a name (up to 8 characters and 28 bytes on the coaster — an emoji counts 4; no double
                  quotes or backslashes), an optional **description** (up to 60 characters: how to use it and what it is
                  for; shown in the app under the name, never sent to the coaster), a kind (hot drinks / cold drinks / food — the coaster's three tabs), the
                  drink-temperature compensation switch, 1–5 points (minutes and °C; the first at minute 0, times
                  increasing, up to 1440 minutes; −10…75 °C in 0.5 °C steps), and what happens after the last point:
                  keep holding, or end and switch off (which needs at least two points). The preview is tinted with the
                  coaster's temperature colours, and anything that breaks the rules is said as you type.
                - When a coaster's firmware does not support custom programs, the page says it needs an update first;
                  the library and the program market work regardless.
                """
            ),
            a(
                "程序市场", "Program market",
                """
                底部「程序」标签里的「程序市场」；在杯垫的程序页里，右上角的商店图标也能进来。和图片市场分开，同样先审核后公开。

                - **浏览**：按种类（热饮 / 冷饮 / 食物）筛选，按热度 / 最新 / 随机排序，按名字搜索。每张卡片画出温度曲线，
                  写着温度、时长、结束方式和简介。「加到程序库」连同简介复制一份进你的程序库，之后可以编辑、装到杯垫。
                  不合适的（例如温度不安全）可以举报。标着 **官方** 的是官方发布或推荐的，推荐的会写原作者。
                - **分享**：程序库里 ⋮ →「分享到市场」，程序的简介会自动带上，分享前还可以改（最多 60 字）。名称和简介审核通过后才公开；
                  每个账号 24 小时内最多分享 10 次，一模一样的程序不能重复上架。
                - **我的分享**：看审核状态和理由，可以撤回；撤回后，已经加进别人程序库的会保留。
                """,
                """
                "Program market" in the Programs tab at the bottom, or the shop icon on a coaster's programs page. Separate
                from the picture market, and likewise reviewed before anything goes public.

                - **Browse**: filter by kind (hot drinks / cold drinks / food), sort by popular / newest / random, search by
                  name. Each card draws the temperature curve and gives the temperatures, duration, ending and description.
                  "Add to my programs" copies it, description included, into your library, where you can edit it and install it on a coaster.
                  Report anything unsuitable, such as unsafe temperatures. **Official** marks programs the official account
                  published or features; a featured one names its author.
                - **Sharing**: ⋮ → "Share to the market" on a program in your library; its description goes with it and
                  can still be changed first (up to 60 characters). The name and description are reviewed before it goes public; at most 10 shares per account per
                  24 hours, and an identical program cannot be listed twice.
                - **My shares**: the review status and reason; withdraw from here. Copies others already added stay
                  with them.
                """
            ),
        ),

        sec(
            "设备设置", "Coaster settings",
            "设备页右上角齿轮：只关于这一台", "The gear on a coaster's page: this coaster only",
            a(
                "名称、天气城市、时钟", "Name, weather city, clock",
                """
                - **名称**：列表和页面上显示的名字。
                - **天气城市**：输入后搜索，**从列表里点选**（带省份，分得清两个同名的地方），再点确认。天气页和自定义页的天气用它。
                - **时钟**：「立即校时」让杯垫马上向网络校时并带上手机的时区；也能手动设——默认就是手机的时间，
                  也可以挑一个日期和时间。杯垫没有电池时钟，断电后要重新校时（联网会自动完成）。需要杯垫在线。
                """,
                """
                - **Name**: what the list and the page call it.
                - **Weather city**: type, search, then **pick from the list** (with the province, so two places with one name
                  stay apart) and confirm. The weather page and the custom page use it.
                - **Clock**: "Sync now" makes the coaster ask the network at once, with the phone's time zone; or set it by
                  hand — the phone's time by default, or a date and time you pick. The coaster has no battery clock, so a
                  power cut loses the time (a network brings it back on its own). The coaster must be online.
                """
            ),
            a(
                "防凝露", "Anti-condensation",
                """
                **默认关，每台杯垫一份**，在设备设置里开关，和杯垫上 设置 › 温控 › 防凝露 是同一个开关。

                - 制热时，制冷片的另一面在给散热器降温。潮湿的天气里散热器冷过露点就会凝水。
                - **打开后**：制热时散热端不低于露点 + 3 K。代价是加热更慢，很潮时可能热不到很高；干燥房间里几乎不花代价。
                - **关着时**：仍有一条不依赖湿度读数的下限（比室温低 18 K、且不低于 2 °C）。
                - 风扇**始终不超过**你设的风扇上限，打开防凝露也一样——不够的部分靠降低电流，所以是变慢，不是变吵。
                - 和其它控制一样，开关先显示「发送中」，杯垫确认后才落定。显示「需要杯垫固件 0.5.2 或更新」时先更新固件。
                """,
                """
                **Off by default, one per coaster**: switched in the coaster's settings, and the same switch as
                Settings › Thermal › Anti-condensation on the coaster.

                - While heating, the other face of the TEC is cooling the heatsink. On a humid day a heatsink colder than
                  the dew point collects water.
                - **On**: while heating, the heatsink stays at least 3 K above the dew point. Heating is slower, and in a
                  very humid room may not get as hot; in a dry room it costs almost nothing.
                - **Off**: a floor that needs no humidity reading still holds (18 K below the room, and never under 2 °C).
                - The fan **never exceeds** your fan limit, with this on or off — the difference is paid in current, so it
                  is slower, not louder.
                - Like every control, the switch shows "sending" until the coaster confirms. "Needs coaster firmware
                  0.5.2 or later" means update the firmware first.
                """
            ),
            a(
                "默认自动关闭与风扇上限", "Default auto-off and fan limits",
                """
                两项都在设备设置 › 温控，和杯垫上 设置 › 温控 里的是同一个设置，范围和步进也一样。

                - **默认自动关闭**：温控开着、这么久没有任何操作就自动关闭，任何操作都会重新计时。从不，或 10 分钟–8 小时，
                  步进 5 分钟，默认 2 小时。
                - **风扇上限**：标准 / 静音 / 节能 / Turbo 各一条，按转速设；收在一行里，行上写四个现值。范围由杯垫报来，
                  跟着工程限值里的「风扇最高转速」。改任一条，四条一起发。
                - 和其它控制一样，先显示「发送中」，杯垫确认后才落定；写「需要更新杯垫固件」时先更新固件。
                """,
                """
                Both are under the coaster's settings › Temperature control, and are the same settings as Settings ›
                Thermal on the coaster, with the same ranges and steps.

                - **Default auto-off**: with temperature control on and nothing touched for this long, it switches off;
                  any touch restarts the count. Never, or 10 min–8 h in steps of 5 min; 2 h by default.
                - **Fan limits**: one slider each for Standard / Silent / Eco / Turbo, in rpm, folded into one row that
                  shows all four. The range comes from the coaster and follows "Fan full speed" in its engineering
                  limits. Changing one sends all four.
                - Like every control, it shows "sending" until the coaster confirms; "Needs a newer coaster firmware"
                  means update the firmware first.
                """
            ),
            a(
                "配网（改 Wi-Fi）", "Network setup (Wi-Fi)",
                """
                管理杯垫记住的 Wi-Fi，**走蓝牙，杯垫没网也能改**，手机要在杯垫旁边。

                1. 在杯垫上从顶端下滑，打开 **设置 › 连接 › Wi-Fi**：杯垫显示「配网」卡片和 5 分钟倒计时。
                   平时杯垫的蓝牙是关着的（蓝牙和 Wi-Fi 共用天线，一直开着会让它连不上服务器）。
                2. App 里点「杯垫在倒计时了，开始查找」。
                3. 列表里是杯垫记住的网络（最多 5 个）和现在连着哪个：可以「换到它」或删除。
                4. 添加：搜索手机附近的 2.4 GHz 网络或手动输入名称，填密码，「保存到杯垫」。**杯垫会立刻切过去试**，
                   App 约 25 秒内告诉你连上了，或者没连上、已回到原来的网络。满 5 个时替换最久没连上的那个，并说明替换了谁。
                5. **退出这一页，配网就结束**，杯垫的蓝牙随之关闭。

                配网只改 Wi-Fi，碰不到账号和任何设置；不需要密码或配对码——窗口是有人在杯垫上打开的。
                """,
                """
                Manages the networks the coaster remembers — **over Bluetooth, so it works even when the coaster is offline**.
                Keep the phone next to it.

                1. On the coaster, swipe down from the top and open **Settings › Connect › Wi-Fi**: a network-setup card with a
                   5-minute countdown appears. Normally the coaster's Bluetooth is off (it shares the antenna with Wi-Fi, and
                   left on it keeps the coaster from reaching the server).
                2. In the app, tap "It is counting down — find it".
                3. The list shows the remembered networks (up to 5) and which one is in use: "Use" or "Forget".
                4. To add one, find the phone's nearby 2.4 GHz networks or type a name, enter the password, "Save to coaster".
                   **The coaster switches to it at once**, and within about 25 s the app says it joined — or that it did not
                   and went back to the old network. With 5 already, the least recently used one is replaced, and named.
                5. **Leaving this page ends network setup**, and the coaster's Bluetooth goes off.

                Network setup changes Wi-Fi only — never the account or any setting. No password or code is needed: the
                window was opened by a hand on the coaster.
                """
            ),
            a(
                "屏幕", "Screen",
                """
                和杯垫上一样是滑条，范围也一样；松手才发给杯垫，杯垫确认后落定：

                - **亮度** 25–100 %，单独一行。
                - **变暗与息屏**，点开是三条：**变暗亮度** 1–100 %、**变暗时间** 0–60 分钟、**息屏时间** 0–240 分钟（0 = 从不）。
                  收起时这一行写现值，比如「2 分钟后降到 15 % · 10 分钟后息屏」。两条时间的滑条前段更细，几分钟的值好拖。

                闲置到变暗时间，屏幕降到变暗亮度；到息屏时间熄灭。**变暗时操作直接生效**，**息屏时第一下只点亮**。
                """,
                """
                Sliders, as on the coaster and over the same ranges; the value is sent when you let go and settles once the
                coaster confirms it:

                - **Brightness** 25–100 %, a row of its own.
                - **Dimming and screen off** opens three: **Dim level** 1–100 %, **Dim after** 0–60 min and **Screen off
                  after** 0–240 min (0 = never). Closed, the row shows the current values, e.g. "dims to 15 % after 2 min ·
                  off after 10 min". The two time sliders are finer at the short end, so a few minutes is easy to pick.

                Idle for "dim after", the screen drops to the dim level; at "screen off" it goes dark. **While dimmed, input
                acts at once**; **while dark, the first touch only wakes it**.
                """
            ),
            a(
                "杯内温度补偿（App 里）", "Drink-temperature compensation (in the app)",
                """
                在设备设置的 **温控** 里，和杯垫上 设置 › 温控 › 杯内温度 是同一组设置：

                - **杯内温度补偿** 开 / 关（默认关）。
                - **补偿系数** 只在补偿打开时出现在下面一行，点开是滑条，0–300 %、步进 5 %，默认 100 %。
                - 两项一起发给杯垫，杯垫确认后落定。显示「需要更新杯垫固件」时，这台杯垫的固件还不会报告这两项，先更新固件。

                补偿做什么、系数怎么调，见杯垫帮助里的「杯内温度补偿」。
                """,
                """
                Under **Temperature control** in the coaster's settings — the same settings as Settings › Thermal › Drink
                temperature on the coaster:

                - **Drink-temperature compensation** on / off (off by default).
                - **Compensation factor** appears in the row below only while compensation is on; it opens a slider, 0–300 % in 5 % steps, 100 % by default.
                - Both are sent together and settle once the coaster confirms. "Needs a newer coaster firmware" means this
                  coaster's firmware does not report them yet; update it first.

                What compensation does and how to set the factor: "Drink-temperature compensation" in the coaster's help.
                """
            ),
            a(
                "这台杯垫显示的自选", "Watchlist on this coaster",
                """
                自选清单属于账号，所有杯垫共用（在底部「自选」标签里编辑）。设备设置的 **自选** 里一行写着「显示 2 / 3 支」，
                点开每支一个开关，决定**这台**杯垫显示哪些；默认都显示，所以账号里新加的一支会自动出现在每台杯垫上。
                """,
                """
                The watchlist belongs to your account and every coaster shares it (edit it on the Watchlist tab). In the
                coaster's settings, **Watchlist** has a row such as "2 of 3 shown"; open it for a switch per symbol that
                decides whether **this** coaster shows it. All are shown by default, so a symbol added to the account
                appears on every coaster.
                """
            ),
            a(
                "固件更新", "Firmware update",
                """
                显示杯垫现在的固件和最新发布的版本。点「更新固件」后，杯垫先停止控温，再重启进入恢复分区下载新固件。
                断电或断网都不会变砖——旧固件还在，下次照样启动。需要杯垫在线。
                """,
                """
                Shows the coaster's firmware and the latest release. After "Update firmware" the coaster stops temperature
                control and restarts into its recovery updater to download. A power cut or a lost network cannot brick it —
                the old firmware is still there and starts next time. The coaster must be online.
                """
            ),
            a(
                "移除设备", "Removing a coaster",
                """
                **移除 = 解除绑定，杯垫恢复出厂**：清除这个账号在它上面的一切（图片、自选、天气）、全部设置、统计、校准和
                Wi-Fi，然后重启，等待重新配对。工程限值保留。

                - 需要确认一次。
                - **只在杯垫在线时清除**。离线时它收不到，数据会留在杯垫上——送人或转卖前，请在杯垫上 设置 › 连接 › 账号 解除绑定。
                - 云端激活跟着这台杯垫，移除不影响；对方再用自己的 App 添加即可。
                """,
                """
                **Removing = unlinking, and the coaster resets**: everything of this account on it (picture, watchlist,
                weather), all its settings, statistics, calibration and Wi-Fi are cleared, and it restarts ready to pair.
                Engineering limits stay.

                - It asks you to confirm.
                - **It only wipes a coaster that is online.** An offline one never hears it and keeps its data — before giving
                  it away, unlink it on the coaster (Settings › Connect › Account).
                - Cloud activation stays with the coaster; the new owner adds it with their own app.
                """
            ),
        ),

        sec(
            "底部标签", "The tabs",
            "自选、图库、程序、设置、帮助", "Watchlist, Pictures, Programs, Settings, Help",
            a(
                "自选", "Watchlist",
                """
                账号的自选清单，所有杯垫共用。杯垫的自选页一次显示一支：名称、现价、涨跌和近 16 个交易日的走势。

                - **添加**：按名称或代码搜索（如「茅台 / 600519 / AAPL」），可按市场筛选。
                - [Q] **从 Larkspur Markets 导入**：一次性复制，之后两边互不影响。
                - 每台杯垫显示哪些，在它的设备设置 › 自选 里开关。
                """,
                """
                The account's watchlist, shared by every coaster. The coaster's watchlist page shows one at a time: name,
                price, change and the last 16 trading days.

                - **Add**: search by name or code ("茅台 / 600519 / AAPL"), with a market filter.
                - [Q] **Import from Larkspur Markets**: a one-time copy; the lists are independent afterwards.
                - Which ones each coaster shows is switched in its settings › Watchlist.
                """
            ),
            a(
                "图库", "Pictures",
                """
                账号的图库，每个账号最多 50 张，所有杯垫从这里选背景。

                - **添加分两步**：① **拼接裁切**——框就是杯垫屏幕的比例：拖动移动、双指缩放、双击在「填满」和「整张」之间切换；
                  图可以比屏小（空出来是黑的）；「再加一张」可以拼多张，并有几种起手排列。② **设置叠加**——在杯垫同尺寸的预览上
                  摆好时间、日期、天气：开关、颜色、拖动位置、各自 60–140 % 的大小。「保存」时起名、压缩、上传，叠加和图一起进图库。
                - **动图**：GIF 和动图 WebP 保留动画。**做动图**：按顺序点选几张静图，设每帧停留时间，合成一张动图，再进「设置叠加」。
                - 每张图都有名字，⋮ 菜单或大图里可以**改名**、**编辑叠加**（存到这张图，不会立即发到杯垫）。点一张看大图，删除也在那里。
                  图库满了要先删一张。
                - 顶部三栏：**我的图片 · 图片市场 · 我的分享**。
                - **图片市场**：按名字搜索，按热度 / 最新 / 随机排序，按分类和静图 / 动图筛选；「加到图库」把别人分享的图复制进你的图库。
                  叠加一起复制过来。看到不合适的可以举报。标着 **官方** 的是官方账号发布的；**官方 · 原作者 X** 是官方从用户分享里
                  推荐、重新发布的，署着原作者的名字。
                - **分享**：⋮ 菜单或大图里「分享到市场」——确认名字、选分类，提交后先审核，通过才公开，
                  每个账号 24 小时内最多分享 10 张（撤回、被驳回的也算）。分享时带着这张图的叠加。
                - **我的分享**：看审核状态和理由；**编辑叠加**立即生效、不审核；**改名**要重新审核，已上架的在通过前市场里仍显示原名；
                  图片本身不能改，要换图就撤回再重新分享。撤回后，已经加进别人图库的会保留。
                """,
                """
                The account's picture library, up to 50 per account; every coaster picks its background from here.

                - **Adding takes two steps**: ① **frame and tile** — the frame is the coaster's screen proportion: drag to
                  move, pinch to zoom, double-tap to switch between fill and whole; the picture may be smaller than the
                  screen (the rest is black); "Add another" tiles several, with a few starting arrangements. ② **Overlay** —
                  on a coaster-sized preview, place the time, date and weather: on or off, colour, position by dragging, and
                  a size of 60–140 % each. "Save" names, compresses and uploads it, overlay and picture together.
                - **Animations**: GIF and animated WebP stay animated. **Make an animation**: pick stills in order, set the
                  time per frame, and they become one animation, then go on to its overlay.
                - Every picture has a name. From the ⋮ menu or the large view you can **rename** it and **edit its overlay**
                  (saved to the picture; nothing is sent to a coaster). Tap a picture to see it large; deleting is there. A
                  full library needs one removed first.
                - Three tabs at the top: **My pictures · Picture market · My shares**.
                - **Picture market**: search by name, sort by popular / newest / random, filter by category and still / animated;
                  "Add to my pictures" copies someone's shared picture, overlay included, into your library. Report anything unsuitable.
                  **Official** marks the official account's pictures; **Official · by X** is a user's share the official
                  account features and re-publishes, credited to its author.
                - **Sharing**: "Share to the market" from the ⋮ menu or the large view — confirm the name, pick a category; it is
                  reviewed before it goes public. At most 10 shares per account per 24 hours (withdrawn and rejected ones count).
                  A share carries the picture's overlay.
                - **My shares**: the review status and reason. **Edit overlay** takes effect at once, without review;
                  **rename** is reviewed again, and a live listing keeps its current name in the market until it passes.
                  The picture itself cannot be changed — withdraw and share again for that. Withdrawing leaves copies
                  others already added.
                """
            ),
            a(
                "程序", "Programs",
                """
                账号的程序，和图库一样不属于哪台杯垫：底部「程序」标签里有三页。

                - **我的程序**：程序库（最多 30 个），新建、编辑、分享、删除都在这里；「装到杯垫」先选装到哪台
                  （只有一台能装时直接选位置）。杯垫要在线、已激活、固件支持程序。
                - **程序市场**：浏览、搜索、加到程序库（见「程序市场」）。
                - **我的分享**：审核状态和撤回。
                - 某一台杯垫上的 8 个位置、官方程序的显示和隐藏，在它的设备页「程序」里。
                """,
                """
                The account's programs, which like pictures belong to no one coaster: the Programs tab at the bottom has
                three pages.

                - **My programs**: the library (up to 30) — new, edit, share and delete live here; "Install on coaster"
                  asks which coaster first (or goes straight to the slots when only one can take it). A coaster must be
                  online, activated and on firmware with programs.
                - **Program market**: browse, search, add to your library (see "Program market").
                - **My shares**: review status and withdrawing.
                - One coaster's eight slots, and which official programs it shows, are under Programs on its own page.
                """
            ),
            a(
                "设置", "Settings",
                """
                底部「设置」标签只放 App 和账号的东西，不管哪一台杯垫：

                - **账号**：登录的邮箱、账号 ID、管理账号（网页）、退出登录。
                - **App**：语言（中文 / English）、温度单位（°C / °F）、权限、版本与检查更新（下载后校验再安装）、帮助。

                **温度单位只管 App 里的显示**：杯垫、服务器和发给杯垫的目标都还是 °C，杯垫屏幕上的单位在杯垫自己的设置里。

                某一台杯垫的设置在它设备页右上角的齿轮里。
                """,
                """
                The Settings tab holds the app's and the account's things only, whichever coaster:

                - **Account**: the signed-in email, account ID, manage account (web), sign out.
                - **App**: language (中文 / English), temperature unit (°C / °F), permissions, version and check for
                  updates (verified before installing), help.

                **The temperature unit is for the app's display only**: the coaster, the server and every target sent to
                the coaster stay in °C; the unit on the coaster's own screen is in the coaster's settings.

                One coaster's settings are behind the gear on its own page.
                """
            ),
        ),
    )
}
