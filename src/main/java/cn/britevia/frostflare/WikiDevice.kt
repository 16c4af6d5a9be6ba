/*
 * Holds the coaster's built-in tutorial as static, bilingual text in one singleton object, so it
 * is built once, on first access to the object. All of the content lives in a single list of
 * sections. Each section is assembled by a call to sec. Each article inside a section comes from a
 * call to a, with the Chinese text always placed before its English counterpart. Nothing here
 * reads device state, so every setting name, default and number in the text has to be updated by
 * hand when the firmware changes.
 */
package cn.britevia.frostflare

/**
 * 杯垫使用教程。
 */
object WikiDevice {

    /**
     * The list holds six sections in display order, holding 5, 6, 6, 5, 5 and 2 articles (29 in
     * all). Each sec call takes a Chinese title, an English title, a Chinese subtitle and an
     * English subtitle, followed by its articles. Each a call takes a Chinese heading, an English
     * heading, a Chinese body and an English body. The bodies are raw strings, so their leading
     * newline, indentation and Markdown-style tables, bold text and lists pass through unchanged.
     * The two languages are kept in step by hand, so any edit to one side needs the same edit on
     * the other.
     */
    val sections: List<WikiSection> = listOf(
        sec(
            "旋钮与触摸", "Knob and touch", "旋钮管设备，触摸管界面",
            "The knob runs the coaster; touch runs the screen",
            a("一步就能用", "Using it in one step",
                """
                放好杯子，**转旋钮到想要的温度**（冰饮 8 · 清凉 15 · 温热 45 · 热饮 58 °C 会「粘住」一下），**单击开始**。
                到温后状态变成「保持」（打开「状态提示音」还会响一声）。喝完了再单击关掉；忘了关，默认 2 小时无操作后自动关闭。
                """,
                """
                Put the cup down, **turn the knob to the temperature you want** (Iced 8 · Cool 15 · Warm 45 · Hot 58 °C catch
                for a moment), **click to start**. When it gets there it shows "holding" (and beeps, with status tones on). Click again when you are
                done; if you forget, it switches off after 2 hours without input by default.
                """),
            a("旋钮", "The knob",
                """
                旋钮在任何一页都只控制杯垫本身：

                | 手势 | 作用 |
                |---|---|
                | 旋转 | 目标温度（顺时针变热）|
                | 单击 | 温控 开 / 关 |
                | 双击 | 功率模式：标准 → 静音 → 节能 → Turbo |
                | 长按 0.6 s | 冷热方向：制冷 → 自动 → 制热 |
                | 按住旋转 | 无 |

                - **旋转的第一格只弹出目标弹窗**（当前目标 + 温度轨），不改温度；弹窗开着时每一格才改，5 秒不动自己收起。
                  转得快时一格 5 °C，并停在 5 的倍数上（如 47 → 50 → 55），到上下限为止。**弹窗开着时单击 = 确认**：收起弹窗，关着的话同时开机。
                - 任何旋钮动作都会让屏幕去主页停留约 5 秒，展开刚改的那个控件。
                - 长按时屏幕四角的进度条填满就算一次长按。
                """,
                """
                On every page the knob controls the coaster itself:

                | Gesture | Does |
                |---|---|
                | Turn | Target temperature (clockwise is warmer) |
                | Click | Temperature control on / off |
                | Double-click | Power mode: Standard → Silent → Eco → Turbo |
                | Hold 0.6 s | Direction: Cool → Auto → Heat |
                | Press and turn | Nothing |

                - **The first detent only opens the target pop-up** (current target and the rail) without changing it; from
                  then on each detent changes it, and it closes after 5 s. Turning fast moves 5 °C per detent and lands
                  on multiples of 5 (47 → 50 → 55), stopping at the limits. **A click while it is open confirms**: it
                  closes, and switches the coaster on if it was off.
                - Any knob action brings the home page up for about 5 s with the control you changed opened.
                - While holding, bars fill in from the screen's corners; full means a hold.
                """),
            a("两段式切换", "Two-step changes",
                """
                双击和长按都是**两段式**：

                1. 第一下**只弹出**选择条，高亮当前值，什么都不改。
                2. 选择条开着时**转动旋钮在选项间移动，每一格立即生效**，到两端停住；5 秒内再做一次同样的动作也切到下一项。
                3. **单击旋钮 = 确认并收起**；点里面的格子直接选；**点外面任何地方只收起它**，不会碰到下面的控件；
                   另一种手势也只是收起。

                改错冷热方向或模式不像开关那样一眼看得出，所以先看、再改。
                """,
                """
                Double-click and hold are **two-step**:

                1. The first one **only opens** the chooser with the current value highlighted; nothing changes.
                2. With the chooser open, **turning the knob moves through the options and each detent takes effect at once**,
                   stopping at the ends; the same gesture again within 5 s also steps to the next one.
                3. **A click confirms and closes it**; tap a cell to pick it; **a tap anywhere outside only closes it** and never
                   reaches the control underneath; the other gesture also only closes it.

                A wrong mode or direction is not as obvious as on/off, so you see it before you change it.
                """),
            a("触摸", "Touch",
                """
                | 手势 | 作用 |
                |---|---|
                | 左右滑 / 点页码点 | 换页 |
                | 从顶端往下滑 | 打开设置 |
                | 往上滑 | 设置开着时收起设置；否则从底下拉出「程序」 |
                | 点状态栏左侧的状态字 | 温控 开 / 关 |
                | 点主页控制条的按键 | 展开对应的选择器或目标弹窗 |
                | 拖温度轨 / 点预设名 | 设目标 |
                | 点故障卡 | 确认或重试 |

                所有触摸目标都是宽而矮的横条——屏只有 25 mm 高。
                """,
                """
                | Gesture | Does |
                |---|---|
                | Swipe left / right, tap the page dots | Change page |
                | Swipe down from the top | Open settings |
                | Swipe up | Close settings if open; otherwise pull up the program chooser |
                | Tap the state text at the left of the status bar | Temperature control on / off |
                | Tap a button on the home page's control row | Open that chooser or the target pop-up |
                | Drag the rail / tap a preset | Set the target |
                | Tap a fault card | Acknowledge or retry |

                Every touch target is a wide, low bar — the screen is only 25 mm tall.
                """),
            a("变暗与息屏", "Dimming and screen off",
                """
                闲置 1 分钟变暗到 15 %，10 分钟息屏（都能在 设置 › 显示 › 自动变暗 或 App 里改）。
                **温控开着时不变暗、也不息屏**，关掉之后再从头计时。

                - **变暗时**：操作直接生效，同时恢复亮度。
                - **息屏时**：第一下（触摸、转动、按下）只把屏幕点亮，不改任何值。
                - 这几种情况最多变暗、不会息屏：杯底超过 50 °C、故障卡、配对 / 配网倒计时。
                - 新故障、计时到点、温控被预约或自动关闭开关，屏幕会自己亮起来。
                - [Q] IVY Quant 提醒弹出时，屏幕也会亮起来。
                """,
                """
                Idle for 1 minute the screen dims to 15 %; at 10 minutes it goes dark (Settings › Display › Auto-dim on the
                coaster, or in the app). **While the coaster is on it neither dims nor goes dark**; the countdown starts
                again when it is switched off.

                - **Dimmed**: input acts at once and brings the brightness back.
                - **Dark**: the first input (touch, turn, press) only wakes it and changes nothing.
                - It dims but never goes dark with the cup above 50 °C, a fault card, or a pairing / network-setup
                  countdown.
                - A new fault, a timer going off, or a schedule / auto-off switching it wakes the screen.
                - [Q] So does an IVY Quant alert popping up.
                """)),

        sec(
            "主页与各页", "Home and the pages",
            "主页 · 自定义 · 天气 · 自选",
            "Home · Custom · Weather · Watchlist",
            a("主页", "Home page",
                """
                - **状态栏**（每一页都在）：时间日期 · 温控状态 · 功率模式 · 定时 …… 室温和湿度 · 杯底温度（底色是温度色）· Wi-Fi 信号 · 页码点。
                - **左列**：大字是杯底温度，下面依次是目标和散热端温度；三个温度都按温度色带上色。
                - **中间**：风扇 转速·占空、TEC 负载·COP、母线 电压·电流、TEC 电压·电流。TEC 不工作时 COP 写「--」。
                - **右侧**：10 分钟曲线，功率（正文色）和杯温（霜蓝），上沿写现在的数值，右下角是今日能耗。累计电能在 设置 › 系统 › 关于。
                - **控制条**：开关 · 冷热方向 · 功率模式 · 目标 · 定时。
                - 温控关闭时整页变灰。目标设得比实际能到的还低时，目标按键变琥珀色并写成「8°C › 12°C」。
                """,
                """
                - **Status bar** (on every page): time and date · state · power mode · timer … room temperature and humidity ·
                  cup temperature (coloured by temperature) · Wi-Fi signal · page dots.
                - **Left**: the big number is the cup, then the target and the heatsink under it; all three are coloured by
                  the temperature ramp.
                - **Middle**: fan speed · duty, TEC load · COP, bus voltage · current, TEC voltage · current. COP reads "--"
                  while the TEC is idle.
                - **Right**: the 10-minute curve, power (text colour) and cup (frost blue), with the current values on top
                  and today's energy in the bottom-right corner. Total energy is in Settings › System › About.
                - **Control row**: power · direction · power mode · target · timer.
                - With temperature control off the page is greyed. A target lower than it can reach turns the target
                  button amber and reads "8°C › 12°C".
                """),
            a("定时与计时", "Timers",
                """
                点主页控制条最右边的「定时」按键：

                - **关**：关掉倒计时和全部预约。
                - **倒计时**：转盘选时长，**转动即上弦**。再工作这么久就关；只在温控开着时走；**一次性**，到点后自己失效。不需要时钟。
                - **预约**：列表，逐条开关。新建和修改在 App 里。需要时钟，没校准时显示「待校时」（见「校时」）。
                - **闹钟**：闹钟列表（时间、重复、备注），转动选择、按下开关；只提醒，不动温控。新建和修改在 App 和小程序里。「关」不动闹钟。
                - **计时**：专注 25 · 休息 5 · 泡茶 3。到点只提醒（屏幕亮起，「计时音」开着时响），**不动温控**。剩余时间显示在状态栏和按键上。
                """,
                """
                Tap the timer button at the right end of the home page's control row:

                - **Off**: switches off the countdown and every schedule.
                - **Countdown**: a wheel picks the length, and **turning it arms it**. Runs that much longer, then switches off;
                  counts only while on; **one-shot**, gone once it fires. Needs no clock.
                - **Schedules**: the list, each with its own switch. Creating and editing are in the app. Needs the clock;
                  without it shows "needs time" (see Setting the clock).
                - **Alarms**: the alarm list (time, repeat, note); turn to pick one, press to switch it on or off. They only
                  remind and never touch temperature control. Creating and editing are in the app and the mini program. "Off" leaves alarms alone.
                - **Timer**: Focus 25 · Break 5 · Tea 3. It only tells you (the screen wakes, and it beeps with the timer tone on) — **it does not touch temperature control**. Time left
                  shows in the status bar and on the button.
                """),
            a("闹钟卡片", "Alarm card",
                """
                闹钟到点时，屏幕亮起，页面上盖一张闹钟卡片：铃铛、时间和大字备注（没写备注时只写「闹钟」），状态栏照常可读。
                同时响提示音（卡片在时每 5 秒一次，最多 1 分钟；设置 › 声音 › 闹钟音关掉时不响），氛围灯青色呼吸。

                - **任何操作都只关卡片**：转、按、点都行，不会顺便改温度或开关机。
                - 没人碰时按这条闹钟的「自动关闭」时长自己收起；设成「不自动关闭」的卡片一直留着，但提示音 1 分钟后停。
                - 同一分钟到点的两条只弹一张卡；一张卡还在时下一条到点，换成新的那条。
                - 闹钟不改变温控。添加和修改在 App 和小程序里，杯垫上只能在 定时 › 闹钟 里逐条开关。
                """,
                """
                When an alarm rings, the screen wakes and an alarm card covers the page: a bell, the time and the note in large
                type (just "Alarm" without a note), with the status bar still readable. A chime plays (every 5 s while the card
                is up, for at most a minute; not with Settings › Sound › Alarm tone off) and the lamp breathes in cyan.

                - **Any action only closes the card**: turn, press or tap — it does not also change the temperature or the power.
                - Left alone, it closes after that alarm's "dismisses itself after" time; a card set to stay until touched stays,
                  but the chime stops after a minute.
                - Two alarms in the same minute show one card; if another rings while a card is up, the new one replaces it.
                - Alarms never change temperature control. They are added and edited in the app and the mini program;
                  on the coaster, Timer › Alarms only switches each one on or off.
                """),
            a("自定义页", "Custom page",
                """
                一张背景，加上时间、日期、天气，各自可以隐藏、选五种颜色之一。

                - 背景：纯黑 / 渐变（杯底温度从下缘透上来）/ 星野 / 你的图片（App 发来，含动图）。
                - 背景铺到最上沿，状态栏在这一页半透明。
                - 样式在 设置 › 页面 › 自定义页（每项点一下翻到下一个值），或在 App 里看着预览选、拖位置。
                  **大小**（各自 60–140 %）只在 App 里调。用图片背景时，叠加跟着那张图走（见「App › 图库」）。
                - 全部关掉时是真正的纯黑。时间无效时时钟下面有一颗「校时」按键。
                """,
                """
                One background with the time, date and weather, each can be hidden and given one of five colours.

                - Background: black / gradient (the cup's temperature rising from the bottom edge) / stars / your picture
                  (sent from the app, animations included).
                - The background runs to the top edge; on this page the status bar is half transparent.
                - Style it in Settings › Pages › Custom page (each row steps to its next value), or in the app with a preview
                  and drag-to-place. **Size** (60–140 % each) is set in the app only. With a picture background the overlay
                  comes with the picture (see App › Pictures).
                - With everything off it is truly black. With no valid time, a button under the clock goes to setting it.
                """),
            a("天气页与自选页", "Weather and watchlist pages",
                """
                都需要联网和绑定账号。

                - **天气**：城市是标题；现在的天况和温度，右边今天的最高 / 最低、体感、湿度、日出 / 日落；往下滑是未来 24 小时和
                  7 天。城市在 App 的设备设置里选。
                - **自选**：一次一支，大字名称、现价、涨跌和近 16 日走势；上下滑换一支，不碰它每 8 秒换下一支。
                  涨跌配色在 设置 › 页面 › 自选。
                - 没数据时页面写明原因：未联网 / Wi-Fi 未连上 / 未绑定 / 连不上服务器 / 正在同步 / 自选为空。
                - 页面的显示和顺序在 设置 › 页面 › 主页与顺序（主页固定第一）。
                """,
                """
                Both need a network and a linked account.

                - **Weather**: the city is the title; now, and on the right today's high / low, feels-like, humidity, sunrise /
                  sunset; swipe down for the next 24 hours and 7 days. The city is chosen in the app's coaster settings.
                - **Watchlist**: one at a time — large name, price, change and the last 16 days; swipe up or down for the
                  next, or leave it and it moves on every 8 s. Up/down colours are in Settings › Pages › Watchlist.
                - With no data the page says why: no network / Wi-Fi not joined / not linked / cannot reach the server /
                  syncing / empty watchlist.
                - Which pages show and in what order: Settings › Pages › Pages & order (Home is always first).
                """),
            a("氛围灯", "The lamp",
                """
                - **颜色 = 杯底温度**，和温度轨同一条色带（冷蓝到火橙）。
                - **呼吸** = 正在制冷或制热；**恒亮** = 到温保持；**熄灭** = 温控关着、杯子也回到了室温。
                - **红** = 故障。
                - 设置 › 显示 › 氛围灯 可以关。
                """,
                """
                - **Colour = the cup's temperature**, on the same ramp as the rail (frost blue to flame orange).
                - **Breathing** = cooling or heating; **steady** = holding; **off** = temperature control off and the cup back
                  at room temperature.
                - **Red** = a fault.
                - Settings › Display › Lamp switches it off.
                """)),

        sec(
            "温控", "Temperature control",
            "功率模式、冷热方向、电源",
            "Power modes, direction, power supply",
            a("功率模式", "Power modes",
                """
                | 模式 | 取舍 |
                |---|---|
                | 标准 | 降温快（一杯约 17 分钟），到温后把风扇调到最省电的转速；风扇上限默认 3150 rpm |
                | 静音 | 风扇上限默认 2500 rpm；降温稍慢（约 1.1 倍） |
                | 节能 | 耗电约为标准的 76 %，慢约 1.2 倍；风扇上限默认 3500 rpm |
                | Turbo | 风扇开到上限（默认 4500 rpm，即开满）、最大制冷，到温后退回 |

                **风扇上限**是噪音偏好，不是保护：设置 › 温控 › 风扇上限，标准 / 静音 / 节能 / Turbo 各一格，**直接设转速**，
                1800–4600 rpm（换了风扇则按工程限值「风扇最高转速」的 0.42–1.07 倍）。按转速而不按百分比，是因为风扇直接接电源：同一个百分比在电压高一点的适配器上转得更快、更吵，
                而同一个 rpm 在什么电源上都是同一个声音。设得比电源能达到的满速还高，就是「开满」。
                压低后更慢、室温高时更费电，但不会更危险。**它是硬上限**，制热时的防凝露也不会越过它（见「App › 设备设置 › 防凝露」）。
                Turbo 的风扇固定在它的上限上，嫌满速太吵可以压低。首页「风扇」一行是转速和占空比。
                App 里也能改：设备设置 › 温控 › 风扇上限。
                「静音」是功率模式（管风扇），不是声音开关。
                """,
                """
                | Mode | Trade-off |
                |---|---|
                | Standard | Cools fast (a drink in about 17 min), then sets the fan to its most efficient speed; fan limit 3150 rpm by default |
                | Silent | Fan limit 2500 rpm by default; cools a little slower (about 1.1x) |
                | Eco | About 76 % of Standard's energy, about 1.2x slower; fan limit 3500 rpm by default |
                | Turbo | Fan at its limit (4500 rpm by default: flat out), maximum cooling; falls back once at the target |

                The **fan limit** is a noise preference, not a protection: Settings › Thermal › Fan limit, one each for
                Standard / Silent / Eco / Turbo, **set as a speed**, 1800–4600 rpm (0.42–1.07 × the engineering limit "Fan full speed" for another fan). A speed rather than a percentage because
                the fan runs straight off the supply: one percentage spins faster, and louder, on a slightly higher-voltage
                adapter, while one rpm sounds the same on any. Set above the full speed the supply allows, it means flat
                out. Lower is slower and costs more energy in a warm room, never less safe.
                **It is a hard limit**: anti-condensation while heating does not exceed it either (see App › Coaster
                settings › Anti-condensation). The app can set it too: coaster settings › Temperature control › Fan limits.
                Turbo's fan runs pinned at its limit; lower it if full speed is too loud. The home page's fan line is the
                rpm and the duty. "Silent" is a power mode (the fan), not a sound switch.
                """),
            a("冷热方向", "Direction",
                """
                - **自动**（默认）：往哪边走看杯子离目标的方向，到了之后怎么守看目标在室温的哪一侧。
                  一杯 15 °C 的饮料在 26 °C 的房间里要到 24 °C：先制热拉上去，到了再制冷守住。
                - **仅制冷 / 仅制热**：你的意图声明。需要被锁掉的方向时杯垫**停机**，不反向运行；状态栏写「待机 · 制冷」或
                  「待机 · 制热」，温度轨上够不到的那一段变暗。
                - 目标的可调范围不因此收窄——房间温度会变，一条悄悄变短的轨更让人困惑。
                - **每个方向记住自己的目标**：切到制冷、自动或制热，目标回到上次用这个方向时的值，比如制冷 6 °C、制热 55 °C，
                  来回切不用重新转。第一次用某个方向时，目标保持切换前的值。方向和三个目标断电后都还在。
                """,
                """
                - **Auto** (default): which way to go follows where the cup is against the target; how to hold follows which
                  side of the room temperature the target is on. A 15 °C drink wanted at 24 °C in a 26 °C room is heated up,
                  then held by cooling.
                - **Cool only / Heat only**: a statement of intent. When the locked-out direction is needed the coaster
                  **stops** rather than reverse; the status bar says "STANDBY · COOL" or "STANDBY · HEAT" and the part of the
                  rail it cannot reach is dimmed.
                - The target's range does not shrink — the room changes, and a rail that quietly got shorter confuses more.
                - **Each direction remembers its own target**: switch to Cool, Auto or Heat and the target goes back to what it
                  was the last time that direction was used — say 6 °C cooling and 55 °C heating — so switching back and forth
                  needs no re-dialling. The first time a direction is used, it keeps the target it found. The direction and all
                  three targets survive a power cut.
                """),
            a("电源与功率受限", "Power supply and \"power limited\"",
                """
                杯垫用 12 V 直流适配器供电（USB-C 只传数据）。

                - **输入电流上限**按适配器标签上的电流填（设置 › 温控，0.5–8 A，默认 6 A）。限的是电流，不是功率。
                  这一格的说明行写出额定功率够不够。推荐 13 V ≥ 6 A 的适配器。
                - **功率受限**：状态栏右侧一个缓慢明暗呼吸的标记，意思是**适配器的功率预算正在限制电流**——杯垫想用更大的电流，
                  但输入电流上限不允许。它只是提示，点它没有反应；最多在呼吸时短暂盖住室温湿度。
                - 看到它时：去 设置 › 温控 › 输入电流上限，确认填的是适配器标签上的额定电流；看说明行额定功率够不够，不够就换 13 V ≥ 6 A 的适配器。
                - 它**不会**因为电压到顶而出现：比如杯底已经很烫时继续制热，TEC 自身的反向电压吃掉了 12 V 的一部分，桥已经输出到头——
                  这不是任何设置能提高的，所以不提示。
                - 只插了电脑 USB：温控不可用，显示、设置和刷机照常。
                - **供电保护**：电压掉下去时硬件先刹住功率级。开着时显示故障卡「供电电压过低 · 电压恢复后自动继续」，
                  恢复后自己回到温控，不用操作；关着时「开」变灰、状态栏写「已关闭 · 供电保护」，单击只回一声拒绝音。
                """,
                """
                The coaster runs from a 12 V DC adapter (USB-C carries data only).

                - Set **input current limit** to the current on the adapter's label (Settings › Thermal, 0.5–8 A, 6 A by
                  default). It limits current, not power. The row's hint says whether the rated power is enough. A
                  13 V ≥ 6 A adapter is recommended.
                - **Power limited**: a badge that slowly breathes in and out on the right of the status bar. It means **the
                  adapter's power budget is what limits the current** — the coaster wants more current than the input
                  current limit allows. It is only a notice; tapping it does nothing, and at most it briefly covers the room
                  temperature and humidity.
                - When you see it: open Settings › Thermal › Input current limit and make sure it matches the adapter's
                  rated current; the hint says whether the rated power is enough, and if not, use a 13 V ≥ 6 A adapter.
                - It does **not** appear when the bridge is at its voltage ceiling — typically heating a very hot plate,
                  where the TEC's own Seebeck voltage eats into the 12 V supply. No setting can raise that, so there is
                  nothing to prompt.
                - On a computer's USB only, temperature control is unavailable; display, settings and flashing still work.
                - **Supply protection**: when the voltage drops, the hardware brakes the power stage first. Running, it
                  shows the card "Supply under-voltage · resumes when supply recovers" and goes back to temperature control
                  on its own; off, the power button is greyed, the status bar says "OFF · SUPPLY PROTECTION" and a click
                  only answers with the refusal tone.
                """),
            a("自动行为", "What it does on its own",
                """
                - **到温**：状态变「保持」；打开「状态提示音」时响一声（每个目标只响一次）。杯内温度补偿或程序运行时，按「杯内约」值判断。
                - **程序转阶段 / 结束**：转阶段时响一声（需打开「状态提示音」）并点亮屏幕；有时长的程序到点会关闭温控，状态写「程序已结束」。
                - **自动关闭**：温控开着、无任何操作达到设定时间（默认 2 小时）后关闭，显示「已自动关闭」；最后 30 分钟状态栏显示倒计时。
                - **HOT**：杯底超过 50 °C 时状态栏的杯温转琥珀，不管温控开没开。
                - 空盘加热也不会超过上限温度——杯垫不知道上面有没有杯子，所以按「可能没有」来设计。
                """,
                """
                - **At target**: the state becomes "holding"; with status tones on, one beep (once per target). With drink-temperature compensation or a program running, it goes by the approximate drink ("DRINK ~").
                - **Program stage change / end**: a stage change beeps (with status tones on) and wakes the screen; a timed program switches temperature control off at its end and the status says "PROGRAM DONE".
                - **Auto-off**: with temperature control on and no input for the set time (2 hours by default) it switches
                  off and says "auto-off"; the last 30 minutes count down in the status bar.
                - **HOT**: with the cup above 50 °C the cup reading in the status bar turns amber, on or off.
                - An empty plate never heats past the limit — the coaster cannot tell whether a cup is there, so it assumes
                  there may not be.
                """),
            a("程序", "Programs",
                """
                像洗衣机按衣物选程序：为几类饮品和食物准备好的温度和时长，选一个就开始。程序不是预设：预设只是温度轨上的一个数，程序是带时长、阶段和安全限制的一段过程。

                - **打开**：在杯垫上**往上滑**，程序选择从底下拉上来；往下滑或点「‹ 返回」收起。顶上三个标签：**热饮** · **冷饮** · **食物**（点标签或左右滑切换），右上角是**手动**（退出程序；没有程序运行时写「手动 · 当前」）。
                - **卡片**：每个程序一张，写着名字、开始的温度（按温度着色）、时长，两段的程序还写第二段去哪（「→ 4 °C」）；底下一条线是它的温度走向。正在运行的写「运行中」。
                - **选**：转旋钮一格移一张卡，跨过三个标签一路走到底，单击开始；也可以直接点卡片。长按旋钮收起。
                - **热饮**：热饮适口 · 保温 · 清酒 · 温。**冷饮**：啤酒 · 白葡萄酒 · 红葡萄酒 · 清酒 · 冷。**食物**：蜂蜜化晶 · 酸奶 · 巧克力。
                - **选中即开始**：温控打开，杯内温度补偿在程序期间自动打开，程序结束后回到你自己的设置。冷热方向由程序决定。
                - **运行时**：状态栏在原来写功率模式的位置显示程序名；有时长的阶段旁边是沙漏和剩余时间（h:mm）。有两个阶段的程序，主页用阶段名代替「目标」，例如「发酵 43.0 °C」。**旋钮只能在这个阶段允许的范围里调**，到边上给拒绝音和琥珀数字。
                - **阶段**：酸奶先发酵、再冷却；巧克力先融化、到温后保持。转阶段时响一声（需打开「状态提示音」）。
                - **结束**：有时长的程序到点会关闭温控，状态写「程序已结束」；手动关闭温控也会结束程序。程序不会在重启后恢复。
                - **安全限制在杯垫内部**：每个程序都有导热板的温度上限，热饮和食物程序还有时长上限，界面上改不掉。
                - 冷饮程序的作用是「保持」，不是「冰镇」：从底下给满杯降温很慢。
                - 婴儿奶和解冻**不是**程序：杯垫给不出它们所需要的依据和保证，不做比做错好。
                - **自定义程序**：在 App 里做好、装到杯垫上的程序（最多 8 个）按种类出现在对应的标签里，和官方程序一样选、一样运行。
                  它是一条温度曲线，运行中转旋钮把整条曲线上下平移，最多 ±5 °C；设成「结束并关闭」的到最后一个点关闭温控。
                  名称里有杯垫显示不了的字时写「自定义 N」。官方程序可以在 App 里隐藏，隐藏的不出现在程序页里。
                """,
                """
                Like choosing a wash programme: a prepared temperature and duration for a kind of drink or food; pick one and it starts. A program is not a preset: a preset is a single number on the rail, a program is a process with a duration, stages and safety limits.

                - **Open**: **swipe up** on the coaster and the chooser rises from the bottom; swipe down or tap "‹ Back" to close it. Three tabs along the top: **HOT DRINKS** · **COLD DRINKS** · **FOOD** (tap one, or swipe left / right); top right is **MANUAL** (leave the program; "MANUAL · CURRENT" when none runs).
                - **Cards**: one per program, with its name, the temperature it starts at (tinted by temperature), how long it runs, and for a two-stage program where the second stage goes ("→ 4 °C"); the line along the bottom is its temperature over time. The running one says "running".
                - **Choosing**: each knob detent moves one card, across all three tabs; a click starts it. Tapping a card starts it too. A long press closes the chooser.
                - **Hot drinks**: DRINKABLE · KEEP WARM · SAKE WARM. **Cold drinks**: BEER · WHITE WINE · RED WINE · SAKE COLD. **Food**: HONEY · YOGURT · CHOCOLATE.
                - **Choosing starts it**: temperature control switches on, drink-temperature compensation is on for the program's duration and your own setting applies again afterwards. The program decides the direction.
                - **While it runs**: the status bar shows the program's name where the power mode normally is; a timed stage shows an hourglass and the time left (h:mm). For a program with two stages the home page shows the stage name in place of "Target", for example "FERMENT 43.0 °C". **The knob only adjusts within what the stage allows**; at the edge you get the refusal tone and an amber number.
                - **Stages**: yogurt ferments, then cools; chocolate melts, then holds once it reaches temperature. A stage change beeps (with status tones on).
                - **End**: a timed program switches temperature control off when its time is up and the status says "PROGRAM DONE"; switching off by hand also ends the program. A program does not survive a restart.
                - **The safety limits live inside the coaster**: every program has a plate temperature ceiling, and the hot-drink and food programs a time limit; the screen cannot change them.
                - Cold-drink programs *hold* a temperature; they do not chill. Cooling a full cup from underneath is slow.
                - Baby milk and thawing are **not** programs: the coaster cannot offer what they need to be safe, and leaving them out beats getting them wrong.
                - **Custom programs**: programs made in the app and installed on the coaster (up to 8) appear in the tab of their kind and are chosen and run like the official ones. Each is a temperature curve; while it runs the knob shifts the whole curve up or down by at most 5 °C, and one set to "end and switch off" switches temperature control off at its last point. A name with characters the coaster cannot draw shows as "Custom N". Official programs can be hidden from the app; hidden ones do not appear on the programs page.
                """),
            a("杯内温度补偿", "Drink-temperature compensation",
                """
                杯垫控制的是**导热板**的温度。导热板和杯底、杯子和液体之间都有热阻，杯壁和液面又一直在和室温换热，所以导热板到了目标，杯里的液体不一定到。**打开补偿后，杯垫先把导热板推得越过目标，把液体尽快带到目标附近，再把导热板停在目标稍外一点保温。**

                - **在哪里**：设置 › 温控 › 杯内温度（温控的最后一项）：**杯内温度补偿**（开 / 关，默认关）和**补偿系数**（0–300 %，默认 100 %）。App 里在这台杯垫的设备设置 › 温控，是同一组设置。
                - **显示**：大数字仍是导热板的温度，「目标」仍是你设的值；补偿打开时主页明细多出一行「杯底目标 65.0 °C · 杯内约 38 °C」（原有各行照常显示），说明导热板为什么比目标热（或冷）。「杯内约」是按默认杯算的大概值，「到温」也按它判断。
                - **两段**：开机、打开补偿或改目标时先**拉近**：导热板推到目标外最多 15 K，杯内约值快到目标时提前收手，最长 20 分钟；然后**保温**：导热板停在目标外一点，抵消杯子向室温漏的热。
                - **只往一个方向推**：制热时导热板设定不低于目标，制冷时不高于目标。估得不准只会让拉近长一点或短一点，不会让制冷片停下或反着工作。
                - **换一杯、续杯**：杯垫不会自己发现。转一下目标或关开一次温控，就会重新拉近一次。
                - **补偿系数**是杯子漏热的倍数，默认按单层不锈钢杯加薄杯套、约 300 ml 估算。保温时液体总比目标偏一点（冷饮偏暖、热饮偏凉）就调高，过了就调低；导热差的杯子、大杯也靠它调；0 % 只拉近、不补偿保温段的漏热。
                - **有局限**：从底下制冷时冷水沉在杯底、不对流，满杯降温本来就慢，补偿在制冷方向帮得不多；制热方向效果明显。到温快慢主要看制冷片的功率：300 ml 从冰箱温度热到 50 °C 约 1 小时。
                - 程序运行时会自动打开补偿，结束后回到你的设置；程序换阶段时也会重新拉近。
                - 它和**防凝露**无关：防凝露管制热时的散热端，仍在 设置 › 温控 里。
                """,
                """
                The coaster controls the temperature of the **plate**. There is thermal resistance between plate and cup base and between cup and liquid, and the wall and surface keep trading heat with the room, so when the plate reaches the target the liquid may not have. **With compensation on, the coaster first drives the plate past the target to bring the liquid near it quickly, then holds the plate a little past the target.**

                - **Where**: Settings › Thermal › Drink temperature (the last item of Thermal): **Drink-temperature compensation** (on / off, off by default) and **Compensation factor** (0–300 %, 100 % by default). In the app: the coaster’s settings › Temperature control, the same settings.
                - **Display**: the big number is still the plate's temperature and "Target" is still the value you set; with compensation on, the home page's details gain a line (the others all stay) reading "PLATE 65.0 °C · DRINK ~ 38 °C", showing why the plate is hotter (or colder) than the target. "DRINK ~" is an approximate figure worked out for the default cup; "at target" goes by it too.
                - **Two phases**: switching on, turning compensation on or changing the target starts a **pull-in**: the plate goes up to 15 K past the target and eases off as the approximate drink nears it, for at most 20 minutes. Then **hold**: the plate stays a little past the target to make up for the heat the cup loses to the room.
                - **It only ever pushes one way**: heating, the plate setting is never below the target; cooling, never above it. A wrong estimate only makes the pull-in longer or shorter; it never stops the TEC or makes it work the wrong way.
                - **A new drink or a refill** is not noticed by itself: turn the target a step or switch the coaster off and on, and it pulls in again.
                - **The factor** scales how fast the cup loses heat; the default assumes a single-wall steel cup with a thin sleeve, about 300 ml. If the liquid always ends a little off (cold drinks too warm, hot drinks too cool) raise it; if it overshoots, lower it. A cup with a poor base or a big mug is tuned the same way. 0 % only pulls in and does not offset the heat lost during the hold.
                - **Limits**: cooling from underneath leaves cold water sitting in the cup without convection, so a full cup cools slowly and compensation helps little there; heating benefits clearly. How fast a drink gets there is mostly the TEC's power: 300 ml from the fridge to 50 °C takes about an hour.
                - A running program turns compensation on and your own setting applies again afterwards; a new program stage pulls in again.
                - It is unrelated to **anti-condensation**, which is about the heatsink while heating and stays in Settings › Thermal.
                """)),

        sec(
            "设置", "Settings", "从屏幕顶端往下滑",
            "Swipe down from the top of the screen",
            a("设置里有什么", "What is in settings",
                """
                旋钮在设置里只做导航：转 = 移光标，单击 = 进入 / 改值，长按 = 返回；每层最左边一格是「‹ 返回」。设置不会自己超时关闭。
                主页上能改的（开关、方向、模式、目标、定时）不在设置里重复。

                **数值项用编辑条改**（风扇上限、亮度、变暗、息屏、自动关闭、输入电流上限、工程限值）：慢转一格走细步进，快转走粗步进；
                也可以拖轨道、点 − / +。单击旋钮、点「完成」或点外面就退出，改动立即生效；长按旋钮先退出编辑，再长按才返回上一级。

                - **温控**：预设温度编辑 · 默认自动关闭（从不、10 分钟–8 小时，默认 2 小时）· 输入电流上限 · 温度单位 °C/°F ·
                  防凝露（默认关）· 风扇上限（按转速）· 杯内温度（杯内温度补偿，补偿系数）
                - **显示**：主题（浅色 / 深色 / 日出日落）· 亮度 · 自动变暗（变暗时间、变暗亮度、息屏时间）· 氛围灯
                - **页面**：主页与顺序 · 自定义页样式 · 自选（涨跌配色）
                - **声音**：按键音（默认关）· 状态提示音（默认关）· 计时音（默认开）· 闹钟音（默认开）· 警告音（默认开）· 音量
                - [Q] 账号有 IVY Quant 时，自选里还有「显示提醒」，声音里还有「智策提醒音」（默认关）。
                - **连接**：Wi-Fi（进入配网）· 配对 · 账号
                - **系统**：语言 · 时间（联网自动校时，也能在杯垫上手动设，见「校时」；24 小时制）· 新手向导 · 故障记录 · 恢复出厂 · 关于（固件、序列号与硬件版本、运行时长、
                  累计电能；「检查更新」：有新版本时问是否更新，确认后杯垫重启更新约 1 分钟）
                """,
                """
                In settings the knob only navigates: turn = move, click = enter / change, hold = back; the leftmost cell of
                each level is "‹ Back". Settings never time out. What the home page already changes (power, direction, mode,
                target, timers) is not repeated here.

                **Numbers are changed on an edit bar** (fan limit, brightness, dimming, screen off, auto-off, input current
                limit, engineering limits): a slow turn moves a fine step, a fast one a coarse step; you can also drag the
                track or tap − / +. A click, "Done" or a tap outside leaves it, and every change applies at once; a hold
                first leaves the edit bar, a second hold goes up a level.

                - **Thermal**: edit presets · default auto-off (never, 10 min–8 h; 2 h by default) · input current limit ·
                  unit °C/°F · anti-condensation (off by default) · fan limit (in rpm) · drink temperature (compensation, factor)
                - **Display**: theme (light / dark / sunrise-sunset) · brightness · auto-dim (dim after, dim level, screen off) · lamp
                - **Pages**: pages & order · custom page style · watchlist (up/down colours)
                - **Sound**: key tones (off) · status tones (off) · timer tone (on) · alarm tone (on) · warning tone (on) · volume
                - [Q] With IVY Quant on the account, the watchlist also has "Show alerts" and the sounds "Quant alert sound" (off).
                - **Connect**: Wi-Fi (opens network setup) · pair · account
                - **System**: language · time (set from the network, or by hand on the coaster — see Setting the clock;
                  24-hour) · setup guide · fault log · factory
                  reset · about (firmware, serial and board version, running time, total energy; "Check for updates": asks before updating, and
                  the coaster restarts for about a minute)
                """),
            a("声音", "Sounds",
                """
                按「这一声是谁要的」分类，每类各自一个开关，都短于 150 ms。你亲手设的（计时、闹钟）默认开，
                杯垫自己的播报和旋钮的咔哒默认关：

                - **按键音**（默认关）：旋钮每格、预设吸附、确认、「不行」。
                - **状态提示音**（默认关）：到温、自动关闭、预约开机、程序转阶段。
                - **计时音**（默认开）：你开的计时到点（20 秒一次，最多三次）。
                - **闹钟音**（默认开）：闹钟到点的提示音。关掉后闹钟只亮屏、不响；App 和小程序的「闹钟」一节里也能改。
                - **警告音**（默认开）：故障。关掉后故障仍有整屏故障卡和红灯。
                - [Q] **智策提醒音**（默认关）：IVY Quant 价格提醒弹出时。
                - **音量**：低 / 中 / 高，改的时候按新音量响一声。
                """,
                """
                Sorted by who asked for the sound; each kind has its own switch, all shorter than 150 ms. What you set
                yourself (timers, alarms) is on by default; the coaster's own news and the knob's clicks are off:

                - **Key tones** (off by default): each detent, a preset catching, confirm, "not allowed".
                - **Status tones** (off by default): at target, auto-off, a schedule switching on, a program's next stage.
                - **Timer tone** (on by default): a timer you started runs out (every 20 s, up to three times).
                - **Alarm tone** (on by default): the chime when an alarm rings. Off, an alarm only lights the screen; it can
                  also be changed in the Alarms section of the app and the mini program.
                - **Warning tone** (on by default): faults. With it off a fault still has the full-screen card and the red lamp.
                - [Q] **Quant alert sound** (off by default): when an IVY Quant price alert pops up.
                - **Volume**: low / medium / high; changing it beeps at the new level.
                """),
            a("新手向导", "Setup guide",
                """
                第一次开机、恢复出厂后和**配对成功后**自动出现，也可以在 设置 › 系统 › 新手向导 重走：

                1. 语言：中文 / English。
                2. 电源：按适配器标签填输入电流上限（转旋钮或点 −0.5 A / +0.5 A，「下一步」继续）。
                3. 配对：**没有主人**时这张卡自己打开配对，写着序列号，在 App 里点 ＋ 添加；卡在屏上多久配对就开多久，离开这张卡就关。
                   **已有主人**时显示「已绑定」和主人邮箱，以及一颗「解除绑定」（点两下确认，会恢复出厂）。可以「稍后配对」。
                4. 四张手势卡：转动 / 单击 / 双击 / 长按，旁边画一颗旋钮演示那个动作。**每张卡要用它讲的那个动作翻页**：
                   做对了旋钮外圈亮满、出现 ✓ 和「就是这样」，稍停一下才翻页；做错只回一声轻响。
                5. 开始使用（温控默认关）。

                右上角「跳过」结束整个向导。教学期间手势只翻卡，不动设备。
                """,
                """
                Appears at first power-on, after a factory reset and **after pairing**, and can be run again from
                Settings › System › Setup guide:

                1. Language: 中文 / English.
                2. Power: the input current limit from the adapter's label (turn, or tap −0.5 A / +0.5 A; "Next" to go on).
                3. Pairing: with **no owner**, the card opens pairing by itself and shows the serial — tap ＋ in the app to add
                   it; pairing stays open as long as the card is on screen and closes when you leave it. With **an owner**, it
                   shows "linked" and the owner's email, with an "Unlink" button (two presses; it resets the coaster). "Later"
                   moves on.
                4. Four gesture cards: turn / click / double-click / hold, each with a knob drawn doing it. **Each card
                   turns with the gesture it teaches**: done right, the knob's ring fills, a ✓ and "That's it" appear, and the
                   card turns a moment later; a wrong one only ticks.
                5. Start (temperature control is off).

                "Skip" at the top right ends the whole guide. During it, gestures only turn cards and never change the
                coaster.
                """),
            a("校时", "Setting the clock",
                """
                杯垫没有电池时钟，断电就丢时间。联网的杯垫几秒内自己校回来；**不联网时在杯垫上设**：
                设置 › 系统 › 时间，单击「时间」那一格（自定义页时钟下面的「点按校时」也直接打开它）。

                - 这一排变成一块时钟：**转旋钮改琥珀色的那一位**，**单击换下一位**（时 → 分 → 年 → 月 → 日），
                  **长按或点「完成」设定**。也可以直接点某一位，用 − / + 改。
                - 断电后它用**上次开机的日期**打开，所以通常只要转时、单击、转分、长按。钟点从 12:00 起。
                - 分钟快转一格走 5 分钟。时、分转到头会绕回来，不会带动另一位。
                - 只改了日期，钟点照常走；只改了钟点，日期不变。什么都没改就退出，什么都不设。
                - 编辑器里总是 24 小时制，设好之后时钟按「24 小时制」那一格显示。
                - 联网后网络时间会接管，它更准。
                """,
                """
                The coaster has no battery clock, so a power cut loses the time. Online, it sets itself again within
                seconds; **offline, set it on the coaster**: Settings › System › Time, click the "Time" cell (the button
                under the custom page's clock opens it directly too).

                - The row becomes a clock: **turn the knob to change the amber field**, **click for the next one** (hour →
                  minute → year → month → day), **hold or tap "Done" to set it**. You can also tap a field and use − / +.
                - After a power cut it opens on **the date the coaster was last on**, so usually it is turn, click, turn,
                  hold. The time starts at 12:00.
                - A fast turn moves the minute 5 at a time. Hours and minutes wrap round without carrying into the other.
                - Change only the date and the time of day keeps running; change only the time and the date stays. Leave
                  without changing anything and nothing is set.
                - The editor is always 24-hour; afterwards the clock follows the 24-hour setting.
                - Once online, network time takes over — it is the better clock.
                """),
            a("工程限值（DIY）", "Engineering limits (DIY)",
                """
                给换了 TEC、散热器或外壳的 DIY 机器用。**进入**：设置 › 系统 › 关于，连按旋钮 7 次（底部一行写着还差几次）。

                | 项 | 默认 | 范围 |
                |---|---|---|
                | 散热端硬故障 | 85 °C | 50–170 |
                | 杯端硬故障 | 85 °C | 50–170 |
                | 目标温度上限 | 75 °C | 30–165 |
                | 目标温度下限 | −2 °C | −10–15 |
                | TEC 电流上限 | 8.0 A | 1–8 |
                | 过流跳闸 | 8.0 A | 3–15 |
                | 过压保护 | 14.5 V | 12–15 |
                | TEC Imax | 5.8 A | 1–20 |
                | TEC Vmax | 14.7 V | 3–30 |
                | TEC ΔTmax | 52 K | 40–90 |
                | 风扇最高转速 | 4290 rpm | 1000–9000 |

                - 温度能放到多高，物理后果（外壳、密封胶、空盘、沸水）由制作者自己考虑。
                - 目标温度上 / 下限就是旋钮、温度轨、灯和 App 滑杆的量程；上限始终比杯端硬故障低 5 °C。
                - **过压保护**：供电电压超过它 1 秒就停机报「母线过压」，高于它不能开机。早期板子（输入 TVS 是 SMBJ12A）
                  调到 13.0 V。
                - **风扇最高转速**：换风扇时填它 12 V 下的满速；各模式「风扇上限」的可调范围跟着变（0.42–1.07 倍）。
                - **TEC 三项按自己模块的铭牌填**，模型参数由固件推出。生效的电流上限不超过 0.9 × Imax，默认是 5.22 A。
                - 「恢复默认」要按两下。恢复出厂和解除绑定都**不动**工程限值。
                """,
                """
                For DIY builds with another TEC, heatsink or case. **To open**: Settings › System › About, press the knob 7 times (the
                bottom line counts down).

                | Item | Default | Range |
                |---|---|---|
                | Heatsink hard fault | 85 °C | 50–170 |
                | Cup hard fault | 85 °C | 50–170 |
                | Target upper limit | 75 °C | 30–165 |
                | Target lower limit | −2 °C | −10–15 |
                | TEC current limit | 8.0 A | 1–8 |
                | Over-current trip | 8.0 A | 3–15 |
                | Over-voltage trip | 14.5 V | 12–15 |
                | TEC Imax | 5.8 A | 1–20 |
                | TEC Vmax | 14.7 V | 3–30 |
                | TEC ΔTmax | 52 K | 40–90 |
                | Fan full speed | 4290 rpm | 1000–9000 |

                - How hot is safe — the case, the sealant, an empty plate, boiling water — is the builder's call.
                - The target limits are the range of the knob, the rail, the lamp and the app's slider; the upper one
                  always stays 5 °C under the cup hard fault.
                - **Over-voltage trip**: a supply above it for 1 second stops the coaster with "bus over-voltage", and it
                  will not switch on above it. Early boards (input TVS SMBJ12A) should set 13.0 V.
                - **Fan full speed**: when you fit another fan, enter its full speed on 12 V; each mode's fan cap range
                  follows it (0.42–1.07 ×).
                - **Fill the three TEC rows from your module's nameplate**; the firmware derives the model from them. The
                  current limit in effect never exceeds 0.9 × Imax: 5.22 A with the defaults.
                - "Reset to defaults" needs two presses. Neither factory reset nor unlinking touches these limits.
                """)),

        sec(
            "连接与账号", "Connection and account", "配对、配网、解除绑定、恢复出厂",
            "Pairing, network setup, unlinking, factory reset",
            a("配对和配网有什么不同", "Pairing vs network setup",
                """
                杯垫的蓝牙平时是**关着的**，只在有人在杯垫上打开时开 5 分钟：

                | | 配对 | 配网 |
                |---|---|---|
                | 管什么 | 把杯垫加到账号（绑定、第一次的 Wi-Fi） | 只改记住的 Wi-Fi |
                | 在哪打开 | 设置 › 连接 › 配对；开箱没有 Wi-Fi 时自动 | 设置 › 连接 › Wi-Fi |
                | 给谁 | 只给**没有绑定**的杯垫 | 任何杯垫 |
                | 什么时候结束 | 添加成功、倒计时结束、取消 | App 离开配网页、倒计时结束、取消 |

                两种都不需要口令或配对码：窗口是手在杯垫上打开的。蓝牙会话始终加密，Wi-Fi 密码不会明文过空中。
                """,
                """
                The coaster's Bluetooth is normally **off**, and opens for 5 minutes only when somebody opens it on the coaster:

                | | Pairing | Network setup |
                |---|---|---|
                | For | Adding it to an account (linking, first Wi-Fi) | Changing remembered Wi-Fi only |
                | Opened at | Settings › Connect › Pair; automatic out of the box with no Wi-Fi | Settings › Connect › Wi-Fi |
                | For whom | Only a coaster that is **not linked** | Any coaster |
                | Ends when | It is added, the countdown ends, or cancelled | The app leaves its page, the countdown ends, or cancelled |

                Neither needs a password or code: the window was opened by a hand on the coaster. The Bluetooth session is
                always encrypted; the Wi-Fi password never crosses the air in the clear.
                """),
            a("配对", "Pairing",
                """
                - 卡片显示「正在等待 App 连接」、序列号和倒计时，以及「在霜焰 App 里点 ＋ 添加设备」。
                - **已绑定的杯垫点「配对」只显示「已绑定」**和提示：要配对到新的账号，先在「账号」里解除绑定（会恢复出厂）。蓝牙不开。
                - 配对成功后卡片关闭，新手向导自动打开。
                - 换 Wi-Fi 不需要重新配对，用配网。
                """,
                """
                - The card shows "Waiting for the app", the serial and the countdown, with "In the Frostflare app, tap + to add a coaster".
                - **On a linked coaster, Pair only says "linked"** and how to go on: unlink it under Account first (that resets
                  it). Bluetooth does not open.
                - Once paired, the card closes and the setup guide opens.
                - Changing Wi-Fi does not need pairing again — use network setup.
                """),
            a("配网", "Network setup",
                """
                - 设置 › 连接 › Wi-Fi 这一行显示现在连着哪个、记住了几个，点一下进入配网。
                - 卡片显示「正在等待 App 连接」（手机连上后变成「App 已连接」）、当前网络、记住几个、5 分钟倒计时。
                - 杯垫最多记住 5 个网络，断线时自己换到信号最强的另一个已知网络。
                - 杯垫上不输入密码——手机就在旁边，App 那边的步骤见「App › 设备设置 › 配网」。
                """,
                """
                - The Settings › Connect › Wi-Fi row shows the network in use and how many are remembered; tap it to start.
                - The card shows "Waiting for the app" ("App connected" once the phone is in), the network, how many are
                  remembered, and a 5-minute countdown.
                - The coaster remembers up to 5 networks and moves to the strongest other one on its own when one drops.
                - No password is typed on the coaster — the phone is right there; the app's side is under
                  App › Coaster settings › Network setup.
                """),
            a("解除绑定与恢复出厂", "Unlinking vs factory reset",
                """
                解除绑定在 设置 › 连接 › 账号，恢复出厂在 设置 › 系统。两者都要**点两下确认**（第一下变琥珀色，3 秒内有效），
                提示行写明后果，完成后重启。

                | | 解除绑定 | 恢复出厂 |
                |---|---|---|
                | 账号绑定、主人名 | 清除 | 保留 |
                | 图片、自选、天气 | 清除 | 保留 |
                | 全部设置 | 清除 | 清除 |
                | 统计（能耗、故障） | 清除 | 清除 |
                | 校准 | 清除 | 清除 |
                | Wi-Fi | 清除 | 保留 |
                | 工程限值 | 保留 | 保留 |
                | 重启后 | 向导 → 配对 | 向导 |

                - 解除绑定就是换主人或送人时用的；App 里「移除设备」效果相同。
                - 只想让设置回到默认、账号和网络不动，用恢复出厂。
                """,
                """
                Unlink is in Settings › Connect › Account, factory reset in Settings › System. Both need **two presses** (the
                first turns amber, valid for 3 s), both say what they do, and both restart.

                | | Unlink | Factory reset |
                |---|---|---|
                | Account link, owner name | Cleared | Kept |
                | Picture, watchlist, weather | Cleared | Kept |
                | All settings | Cleared | Cleared |
                | Statistics (energy, fault log) | Cleared | Cleared |
                | Calibration | Cleared | Cleared |
                | Wi-Fi | Cleared | Kept |
                | Engineering limits | Kept | Kept |
                | After the restart | Setup guide, then pairing | Setup guide |

                - Unlink when it changes hands; "Remove coaster" in the app does the same.
                - To put the settings back to defaults and keep the account and network, use factory reset.
                """),
            a("不用账号也能用", "Without an account",
                """
                杯垫开箱就能**完整地制冷、制热**：温度、模式、方向、屏幕和灯都在杯垫上操作，不需要账号、App 或网络。

                - 用 App 把它加到账号，多出来的是远程的部分：在手机上开关和调温、背景图片、自选行情、天气、固件更新。
                - **序列号只显示在屏幕上**（配对卡、设置 › 系统 › 关于），机身上没有贴纸。
                """,
                """
                Out of the box the coaster **cools and heats fully**: temperature, mode, direction, screen and lamp are all
                worked on the coaster itself, with no account, app or network.

                - Adding it to an account in the app brings the remote side: switching and setting it from the phone,
                  background pictures, the watchlist, weather and firmware updates.
                - **The serial is only on the screen** (the pairing card, Settings › System › About); there is no label on
                  the body.
                """)),

        sec(
            "故障与提示", "Faults and notices", "屏幕上的警告是什么意思",
            "What the warnings on the screen mean",
            a("故障卡", "Fault cards",
                """
                出故障时整屏显示故障卡：名称、故障码、**和这个故障直接相关的两个读数**（比如母线过压时的母线电压和上限、
                过热时那一面的温度和上限），灯变红，响警告音。**都不需要断电**，按卡上写的三种方式之一结束：

                - **原因消失后自动清除**：传感器断线短路、杯底 / 散热端过热、母线过压、电流计失效。原因消失 3 秒后自己清除。
                - **检查后单击清除**：只有运行时才判断得出的——TEC 开路短路、反复过流。
                  单击旋钮清除；毛病还在，下次开机会再报。
                - **单击重试 / 自己继续**：过流、风扇停转、供电电压过低，原因消失后接着工作（供电见「电源与功率受限」）。
                - 前两种出现时温控已经关掉，**清除后停在关机**，不会自己重新开始；要用再开。
                - 最近 6 次在 设置 › 系统 › 故障记录，写着发生在运行第几小时、杯端和散热端温度。

                | 故障 | 意思 |
                |---|---|
                | 杯端 / 散热端温度传感器异常 | 温度读不到或超出合理范围 |
                | 杯端 / 散热端过温 | 超过工程限值里的硬故障温度；制冷时杯端再高 10 °C 才算（一杯热饮到不了，制冷片接反才会） |
                | 过流 / 母线过压 | 电流或电源电压超限 |
                | 风扇堵转 | 风扇没有转起来 |
                | TEC 开路 / TEC 短路 | 制冷片的连线断了或碰在一起 |
                | 电流计通信失败 | 读不到电流测量 |
                """,
                """
                A fault fills the screen with a card: its name, a code and **the two readings that explain it** (the bus
                voltage and its limit for an over-voltage, that face's temperature and its limit for an over-temperature);
                the lamp turns red and the warning sounds. **None needs the plug pulled**; each ends one of three ways, as
                the card says:

                - **Clears by itself**: a sensor open or shorted, plate / heatsink over-temperature, bus over-voltage, the
                  current monitor lost. Three seconds after the cause is gone, it clears.
                - **Check, then click**: what only a run can diagnose — TEC open or short, repeated
                  over-current. A click clears it; if the problem is still there, the next switch-on
                  reports it again.
                - **Click to retry / carries on**: over-current, a stalled fan, supply under-voltage resume once the
                  cause is gone (supply: see Power supply).
                - In the first two the temperature control has already been switched off, so **it stays off once
                  cleared** — it never restarts by itself.
                - The last 6 are in Settings › System › Fault log, with the running hour they happened at and the cup and heatsink temperatures.

                | Fault | Meaning |
                |---|---|
                | Plate / sink sensor | A temperature cannot be read or is implausible |
                | Plate / sink over-temp | Above the hard-fault temperature in the engineering limits; while cooling, the plate gets 10 °C more (a hot drink cannot get there, a TEC wired backwards can) |
                | Over-current / bus over-voltage | Current or supply voltage out of range |
                | Fan stalled | The fan did not turn |
                | TEC open / TEC short | The TEC's leads are broken or touching |
                | Current monitor lost | The current measurement cannot be read |
                """),
            a("状态栏上的提示", "Notices in the status bar",
                """
                - **功率受限**（右侧呼吸的标记）：适配器的功率预算在限制电流；检查 设置 › 温控 › 输入电流上限，见「电源与功率受限」。
                - **待机 · 制冷 / 待机 · 制热**：方向被锁定，而自动本来会往另一边走。
                - **已关闭 · 供电保护**：供电电压刚掉过，暂时拒绝开机，电压稳定后自动解除。
                - **已自动关闭**：自动关闭或倒计时到点。
                - **待校时**：时钟没校准，预约不会触发；联网后自动校时，不联网时在 设置 › 系统 › 时间 手动设。
                - 杯温**琥珀色**：杯底超过 50 °C，小心烫。
                - Wi-Fi 三根竖条：亮几根表示信号强弱；全灰 = 记住了网络但没连上；旁边的循环箭头 = 正在和服务器同步。
                """,
                """
                - **Power limited** (the breathing badge on the right): the adapter's power budget is limiting the current;
                  check Settings › Thermal › Input current limit — see Power supply.
                - **Standby · cool / standby · heat**: a locked direction while auto would go the other way.
                - **Off · supply protection**: the supply just dropped out; switching on is refused until the voltage is
                  steady again.
                - **Auto-off**: auto-off or a countdown switched it off.
                - **Needs time**: the clock is unset and schedules will not fire; a network sets it, or set it by hand in
                  Settings › System › Time.
                - An **amber** cup temperature: the cup is above 50 °C — careful, hot.
                - The three Wi-Fi bars: how many are lit is the signal; all grey = networks remembered but none joined; the
                  circular arrow beside them = syncing with the server.
                """)),
    )
}
