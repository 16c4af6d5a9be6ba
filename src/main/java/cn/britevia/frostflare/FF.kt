/*
 * Holds the app's fixed colors and turns a Celsius reading into a color. ramp rescales the reading
 * onto the ramp's layout with 25 °C held at the neutral stop, then blends the two RAMP stops
 * around it through lerp.
 */
package cn.britevia.frostflare

import androidx.compose.ui.graphics.Color

/**
 * 界面配色，以及温度到颜色的色带。
 */
object FF {
    // 色带本身铺在 [LAYOUT_LO, LAYOUT_HI] 上，NEUTRAL 是中间不着色的那一点。
    private const val LAYOUT_HI = 75.0
    private const val LAYOUT_LO = -10.0
    private const val NEUTRAL = 25.0

    // ramp 的默认量程。
    const val RANGE_LO = -2.0
    const val RANGE_HI = 75.0

    // 界面
    val bg = Color(0xFF03070A)
    val surface = Color(0xFF0A141C)
    val hairline = Color(0xFF152632)

    // 字
    val text = Color(0xFFDEEDF5)
    val textDim = Color(0xFF6A8294)
    val textMute = Color(0xFF3A4E5C)

    // 焦点
    val focus = Color(0xFF17B2DC)

    // ---- 语义·型 ----
    val frost = Color(0xFF2ED8FF)

    // 不着色。
    val neutral = Color(0xFF7C93A1)
    val flame = Color(0xFFFF7A28)
    val ember = Color(0xFFFF4412)
    val amber = Color(0xFFFFC24D)

    // 语义
    val alert = Color(0xFFFF4B5C)
    val ok = Color(0xFF3FD17A)

    val circuit = Color(0xFF0995C8)

    // 色带停止点：温度 → 颜色，中间按线性插值。
    private val RAMP: List<Pair<Double, Color>> = listOf(
        -10.0 to Color(0xFFC8F6FF),
        0.0 to Color(0xFF35E4FF),
        8.0 to Color(0xFF21C8F5),
        16.0 to Color(0xFF0995C8),
        25.0 to Color(0xFF7C93A1),
        36.0 to Color(0xFFC8874A),
        45.0 to Color(0xFFFF7A28),
        75.0 to Color(0xFFFF4412),
    )

    fun ramp(celsius: Double?, lo: Double = RANGE_LO, hi: Double = RANGE_HI): Color {
        if (celsius == null) return neutral
        // 量程跨过 NEUTRAL 时，把 [lo, NEUTRAL] 和 [NEUTRAL, hi] 分别拉伸到色带的
        // [LAYOUT_LO, NEUTRAL] 和 [NEUTRAL, LAYOUT_HI]，让 NEUTRAL 始终落在不着色处。
        val t = if (lo < 24.0 && hi > 26.0) {
            if (celsius <= NEUTRAL) {
                // Below neutral, lo lands on LAYOUT_LO. With the defaults, 10 °C gives 25 −
                // 15·35/27 ≈ 5.56, between the 0 and 8 stops.
                NEUTRAL - (NEUTRAL - celsius) * (NEUTRAL - LAYOUT_LO) / (NEUTRAL - lo)
            } else {
                // Above neutral, hi lands on LAYOUT_HI. With the defaults hi − NEUTRAL is 50, so
                // 50 °C maps to 50 and blends the 45 and 75 stops at 1/6.
                NEUTRAL + (celsius - NEUTRAL) * (LAYOUT_HI - NEUTRAL) / (hi - NEUTRAL)
            }
        } else {
            // A range that does not span 24–26 is not stretched, so the reading itself is the ramp
            // position.
            celsius
        }
        if (t <= RAMP.first().first) return RAMP.first().second
        for (i in 1 until RAMP.size) {
            val (stop, color) = RAMP[i]
            // Stops rise in order, so the first stop not below t bounds it. A t equal to a stop
            // gives that stop's own color.
            if (t > stop) continue
            val (prevStop, prevColor) = RAMP[i - 1]
            return lerp(prevColor, color, ((t - prevStop) / (stop - prevStop)).toFloat())
        }
        // Positions above the last stop clamp to its color.
        return RAMP.last().second
    }

    // 按 RGB 分量线性插值，结果不透明。
    private fun lerp(a: Color, b: Color, t: Float): Color =
        Color(
            a.red + (b.red - a.red) * t,
            a.green + (b.green - a.green) * t,
            a.blue + (b.blue - a.blue) * t,
        )
}
