package cn.britevia.frostflare

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dehaze
import androidx.compose.material.icons.filled.Thunderstorm
import androidx.compose.material.icons.filled.Umbrella
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.sp

private const val WX_SUN = 0xFFF5A623
private const val WX_MOON = 0xFF9FB6E0
private const val WX_H = 66f
private const val WX_CLOUD = 0xFF8FA3B3
private const val DATE_H = 26f
private const val TIME_H = 72f
/**
 * Sakamoto's method, shifted so 0 is Monday and 6 is Sunday to match WEEK_ZH and WEEK_EN; m must
 * be 1..12. For 2024-01-01, year becomes 2023 and the sum is 2514; 2514 % 7 = 1, and (1 + 6) % 7 =
 * 0, Monday.
 */
fun weekdayOf(y: Int, m: Int, d: Int): Int {
    val t = intArrayOf(0, 3, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4)
    // January and February count as the previous year, so the leap day falls at the end of that
    // year.
    val year = if (m < 3) y - 1 else y
    return ((year + year / 4 - year / 100 + year / 400 + t[m - 1] + d) % 7 + 6) % 7
}

// ---------------------------------------------------------------------------
// 状态栏（自绘示意）
// ---------------------------------------------------------------------------

fun DrawScope.drawStatusBarMock(
    o: Offset, u: Float, translucent: Boolean, measurer: TextMeasurer,
) {
    val h = 24f * u
    if (translucent) {
        drawRect(FF.bg.copy(alpha = 0.5f), topLeft = o, size = Size(560 * u, h))
    }
    val fg = Color.White.copy(alpha = 0.45f)
    // Dividing by fontScale and density makes the text exactly 11u pixels high, whatever the
    // system font size.
    val tz = (11f * u / fontScale / density).sp
    val time = measurer.measure("14:42  9/21", TextStyle(color = fg, fontSize = tz))
    val bw = time.size.width + 12f * u
    drawRoundRect(
        color = fg,
        topLeft = o + Offset(4f * u, 3f * u),
        size = Size(bw, 18f * u),
        cornerRadius = CornerRadius(3f * u),
        style = Stroke(width = 1f * u),
    )
    // 12u is half the 24u bar height, so the text is centred vertically.
    drawText(time, topLeft = Offset(o.x + 10f * u, o.y + 12f * u - time.size.height / 2f))
    val t2 = measurer.measure("制冷中 · 标准", TextStyle(color = fg, fontSize = tz))
    drawText(t2, topLeft = Offset(o.x + bw + 14f * u, o.y + 12f * u - t2.size.height / 2f))
    for ((x, w) in listOf(360f to 92f, 460f to 76f)) {
        drawRoundRect(
            color = Color.White.copy(alpha = 0.18f),
            topLeft = o + Offset(x * u, 3f * u),
            size = Size(w * u, 18f * u),
            cornerRadius = CornerRadius(3f * u),
        )
    }
}

// 按下标做整数哈希撒星点，每次生成的星空都一样
private val STARS: List<Star> = run {
    val list = ArrayList<Star>(150)
    repeat(150) { i ->
        val h0 = i * 2654435761L and 0xFFFFFFFFL
        // Each step masks to 32 bits, so hash stays non-negative and the modulo results fall in
        // 0..559 and 0..169.
        val h1 = (h0 xor (h0 ushr 16)) * 2146121005L and 0xFFFFFFFFL
        val h2 = (h1 xor (h1 ushr 15)) * 2221713035L and 0xFFFFFFFFL
        val hash = h2 xor (h2 ushr 16)
        val hx = hash % 560
        val hy = (hash ushr 10) % 170
        // Alpha runs from 20 to 169 out of 255.
        val alpha = 20 + (hash ushr 20) % 150
        // Three hash bits must all be zero, so about one star in eight twinkles.
        val twinkle = ((hash ushr 28) and 7L) == 0L
        list.add(Star(hx, hy, (alpha / 255f), twinkle))
    }
    list
}

// ---------------------------------------------------------------------------
// 日期条 / 时间 / 天气
// ---------------------------------------------------------------------------

private val WEEK_ZH = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

private val WEEK_EN = listOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")

/** 天气代码 → 图标与颜色；晴天在夜里换成月亮 */
private fun wxGlyph(wx: Int, night: Boolean): Pair<ImageVector, Long> = when (wx) {
    0 -> if (night) Icons.Default.Bedtime to WX_MOON else Icons.Default.WbSunny to WX_SUN
    1, 2 -> Icons.Default.Cloud to WX_CLOUD
    3 -> Icons.Default.Umbrella to 0xFF3B9BE0
    4 -> Icons.Default.Umbrella to 0xFF2A6FD6
    5 -> Icons.Default.AcUnit to 0xFF5BC8F0
    6 -> Icons.Default.Thunderstorm to 0xFFE8A200
    7 -> Icons.Default.Dehaze to 0xFF9AA6AE
    8 -> Icons.Default.Air to 0xFF4DB6AC
    else -> Icons.Default.Cloud to WX_CLOUD
}

/** 有日出日落就用，否则按 06:00–18:00 兜底 */
fun isNight(minuteOfDay: Int, sunrise: Int?, sunset: Int?): Boolean =
    if (sunrise != null && sunset != null) minuteOfDay < sunrise || minuteOfDay >= sunset
    else minuteOfDay < 360 || minuteOfDay >= 1080
