/*
 * Renders a coaster screen on a scaled canvas and hosts the page that edits it. CoasterPanel
 * converts panel points to pixels through the factor u and measures the time, date and weather
 * text. It builds a box for each shown element from those sizes, then draws the background, the
 * picture, the text and a mock status bar, plus guides while a drag is in progress. A drag moves a
 * box, snaps it to the other boxes and reports a new CustomLayout through onLayout. PictureScreen
 * feeds the panel from AppState and adds picture info, market status, the OverlayEditor and the
 * action buttons. The editor rows send each changed copy of the layout back through a single
 * callback.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.Dehaze
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Gradient
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.OpenWith
import androidx.compose.material.icons.filled.Thunderstorm
import androidx.compose.material.icons.filled.Umbrella
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Tint colours stored as ARGB longs and turned into Color when drawn. WX_SUN and WX_MOON also tint
 * the small sun or moon behind the partly cloudy glyph.
 */
private const val WX_SUN = 0xFFF5A623
private const val WX_MOON = 0xFF9FB6E0
/**
 * Height of the weather box in panel points, before it is multiplied by the weather scale.
 */
private const val WX_H = 66f
private const val WX_CLOUD = 0xFF8FA3B3
/**
 * Box heights in panel points, before element scaling. For example, the time box at scale 120%
 * becomes 72 × 1.2 = 86.4 points high.
 */
private const val DATE_H = 26f
private const val TIME_H = 72f
/**
 * Returns the weekday as 0 for Monday through 6 for Sunday. m must be between 1 and 12, or the
 * table lookup throws. January and February are counted as months of the previous year. The inner
 * sum mod 7 gives Sunday as 0; adding 6 and taking mod 7 again moves Monday to 0. Example: for
 * 2024-01-01 the year becomes 2023, and the sum is 2023+505−20+5+0+1 = 2514. 2514 mod 7 is 1, and
 * (1+6) mod 7 = 0, which is Monday.
 */
fun weekdayOf(y: Int, m: Int, d: Int): Int {
    val t = intArrayOf(0, 3, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4)
    val year = if (m < 3) y - 1 else y
    return ((year + year / 4 - year / 100 + year / 400 + t[m - 1] + d) % 7 + 6) % 7
}

// ---------------------------------------------------------------------------
// 状态栏（自绘示意）
// ---------------------------------------------------------------------------

fun DrawScope.drawStatusBarMock(
    o: Offset, u: Float, translucent: Boolean, measurer: TextMeasurer,
) {
    // Height of the band in pixels. Every position in the bar is taken from the offset o plus
    // panel points times u.
    val h = PanelGeo.STATUS * u
    // Only the translucent variant gets a backing band. Otherwise the mock bar is drawn straight
    // over whatever is already on the canvas.
    if (translucent) {
        drawRect(FF.bg.copy(alpha = 0.5f), topLeft = o, size = Size(PanelGeo.W * u, h))
    }
    val fg = Color.White.copy(alpha = 0.45f)
    // Chosen so the text ends up 11 panel points tall in pixels. An sp value becomes pixels by
    // multiplying by fontScale and density, so dividing by both first cancels them. As a result,
    // the system font-size setting has no effect here.
    val tz = (11f * u / fontScale / density).sp
    val time = measurer.measure("14:42  9/21", TextStyle(color = fg, fontSize = tz))
    // The outline is the measured text width plus 12 points. The text starts 6 points inside the
    // outline's left edge (10 − 4), so 6 points are left on each side.
    val bw = time.size.width + 12f * u
    drawRoundRect(
        color = fg,
        topLeft = o + Offset(4f * u, 3f * u),
        size = Size(bw, 18f * u),
        cornerRadius = CornerRadius(3f * u),
        style = Stroke(width = 1f * u),
    )
    // Centred vertically on y = 12 points, the middle of the 18-point outline that starts 3 points
    // down.
    drawText(time, topLeft = Offset(o.x + 10f * u, o.y + 12f * u - time.size.height / 2f))
    val t2 = measurer.measure("制冷中 · 标准", TextStyle(color = fg, fontSize = tz))
    // The outline ends at 4 points plus bw, so this label starts 10 points to the right of it.
    drawText(t2, topLeft = Offset(o.x + bw + 14f * u, o.y + 12f * u - t2.size.height / 2f))
    // Two filled blocks at fixed panel positions, spanning x 360–452 and x 460–536 in points, both
    // 18 points tall.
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
    // The capacity matches the 150 stars added, so the list never has to grow.
    val list = ArrayList<Star>(150)
    repeat(150) { i ->
        val h0 = i * 2654435761L and 0xFFFFFFFFL
        // Each step keeps only the low 32 bits through the mask. Those bits stay exact even if the
        // Long product wraps, so the hash always lies between 0 and 2^32−1.
        val h1 = (h0 xor (h0 ushr 16)) * 2146121005L and 0xFFFFFFFFL
        val h2 = (h1 xor (h1 ushr 15)) * 2221713035L and 0xFFFFFFFFL
        val hash = h2 xor (h2 ushr 16)
        // The x position comes from the hash modulo the image width. The y position uses the hash
        // shifted right by 10 bits, so the two coordinates are drawn from partly different bits.
        val hx = hash % CoasterImage.W
        val hy = (hash ushr 10) % CoasterImage.H
        // Alpha runs from 20 to 169 out of 255, that is about 0.08 to 0.66, so no star is fully
        // transparent or fully opaque.
        val alpha = 20 + (hash ushr 20) % 150
        // Three hash bits must all be zero, so about one star in eight is big.
        val big = ((hash ushr 28) and 7L) == 0L
        // The canvas multiplies these coordinates by u when it draws each star.
        list.add(Star(hx.toFloat(), hy.toFloat(), (alpha / 255f), big))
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
    // Clear sky is the only code with a night variant. Every other code keeps the same icon by
    // night.
    0 -> if (night) Icons.Default.Bedtime to WX_MOON else Icons.Default.WbSunny to WX_SUN
    // Codes 1 and 2 share the cloud icon. For code 1 only, CoasterPanel also draws a sun or moon
    // behind the cloud.
    1, 2 -> Icons.Default.Cloud to WX_CLOUD
    3 -> Icons.Default.Umbrella to 0xFF3B9BE0
    4 -> Icons.Default.Umbrella to 0xFF2A6FD6
    5 -> Icons.Default.AcUnit to 0xFF5BC8F0
    6 -> Icons.Default.Thunderstorm to 0xFFE8A200
    7 -> Icons.Default.Dehaze to 0xFF9AA6AE
    // Codes above 8 or below 0 fall through to the else branch and get the cloud in the cloud
    // tint.
    8 -> Icons.Default.Air to 0xFF4DB6AC
    else -> Icons.Default.Cloud to WX_CLOUD
}

/** 有日出日落就用，否则按 06:00–18:00 兜底 */
fun isNight(minuteOfDay: Int, sunrise: Int?, sunset: Int?): Boolean =
    if (sunrise != null && sunset != null) minuteOfDay < sunrise || minuteOfDay >= sunset
    else minuteOfDay < 360 || minuteOfDay >= 1080

/**
 * Draws one coaster screen at the given width; the height follows from the panel aspect ratio. Two
 * or more frames animate; otherwise fallback is shown. With a null layout only the background and
 * the picture are drawn. Passing onLayout turns on dragging. Each move reports a layout with the
 * held element's anchor moved and snapped. The box itself only moves once the caller passes that
 * layout back in as layout.
 */
@Composable
fun CoasterPanel(
    frames: List<ImageBitmap>,
    delays: List<Int>,
    fallback: ImageBitmap?,
    layout: CustomLayout?,
    weather: WeatherNow?,
    city: String,
    modifier: Modifier = Modifier,
    sunrise: Int? = null,
    sunset: Int? = null,
    accent: Color = FF.frost,
    placeholder: String? = null,
    onLayout: ((CustomLayout) -> Unit)? = null,
) {
    // Step through animated frames using their per-frame delays (at least
    // 100 ms each). A single frame never ticks.
    val frameIndex = remember(frames) { mutableStateOf(0) }
    // The effect restarts whenever frames or delays change. The index is reset to 0 separately, by
    // remember(frames).
    LaunchedEffect(frames, delays) {
        if (frames.size < 2) return@LaunchedEffect
        while (true) {
            // The counter only ever grows, and the modulo picks the frame. For example, a counter
            // of 7 with 3 frames shows frame 1.
            val i = frameIndex.value % frames.size
            // For example, a 20 ms entry waits 100 ms, a 250 ms entry waits 250 ms, and a missing
            // entry waits 100 ms.
            delay((delays.getOrNull(i) ?: 100).coerceAtLeast(100).toLong())
            frameIndex.value = frameIndex.value + 1
        }
    }

    // Read once for the lifetime of this composable, so the shown clock does not advance while the
    // panel stays on screen. Judging by the uses below, index 0 is the year, 1 the month, 2 the
    // day, 3 the hour and 4 the minute.
    val p = remember { localParts(nowMs()) }
    val measurer = rememberTextMeasurer()
    // Minute of the day: for example, 19:30 gives 19×60+30 = 1170, which is then compared with the
    // sunrise and sunset minutes.
    val night = isNight(p[3] * 60 + p[4], sunrise, sunset)
    // With no weather the code counts as 0, so the sun (or by night the moon) is chosen.
    val wxEntry = wxGlyph(weather?.wx ?: 0, night)
    val glyphVec = rememberVectorPainter(wxEntry.first)
    val glyphColor = wxEntry.second
    // A separate sun or moon painter, used only for the partly cloudy composite drawn for code 1.
    val sunVec = rememberVectorPainter(if (night) Icons.Filled.Bedtime else Icons.Filled.WbSunny)

    // Drag state: which element is held.
    val haptic = LocalHapticFeedback.current
    // Also controls drawing: the focus outline, the status-band highlight and the guides appear
    // only while this is non-null and that element still has a box.
    val dragging = remember { mutableStateOf<Elem?>(null) }
    // Snap-line positions in pt while dragging; null when not snapped.
    val guideX = remember { mutableStateOf<Float?>(null) }
    val guideY = remember { mutableStateOf<Float?>(null) }

    // The height follows from the width through the panel aspect ratio, so the factor u below
    // applies equally to both axes.
    BoxWithConstraints(modifier = modifier.fillMaxWidth().aspectRatio(PanelGeo.W / PanelGeo.H)) {
        val widthPx = with(LocalDensity.current) { maxWidth.toPx() }
        // Panel points (560 across) to on-screen pixels.
        val u = widthPx / PanelGeo.W
        val density = LocalDensity.current
        // Element scales are percentages, and a missing layout counts as 100. For example, a scale
        // of 80 multiplies every size of that element by 0.8.
        val timeScale = (layout?.scale(Elem.TIME) ?: 100) / 100f
        val dateScale = (layout?.scale(Elem.DATE) ?: 100) / 100f
        val wxScale = (layout?.scale(Elem.WEATHER) ?: 100) / 100f

        // Compose the three text elements up front: their measured pixel widths
        // decide where the weather block lands, and the same strings are drawn
        // into the canvas below.
        val timeText = "${p[3]}:${p[4].toString().padStart(2, '0')}"
        // Chinese gets the month and day with the 月 and 日 markers. Every other language gets
        // month/day without padding, for example 9/21.
        val dateText = when (S.lang) {
            Lang.ZH -> "${p[1]}月${p[2]}日"
            else -> "${p[1]}/${p[2]}"
        }
        // Both name lists start with Monday, as weekdayOf counts 0 for Monday.
        val weekText = (if (S.lang == Lang.ZH) WEEK_ZH else WEEK_EN)[weekdayOf(p[0], p[1], p[2])]
        // Converts panel points times the element scale into sp, so text grows with the panel
        // width. For example, 20 points at scale 1.2 with u = 2 pixels per point comes to 48
        // pixels, expressed as sp.
        fun spAt(v: Float, scale: Float) = with(density) { (v * scale * u).toSp() }

        // Every text layout is null when there is no layout, so no text is measured and none is
        // drawn. The time uses −2 points of letter spacing, times its scale.
        val timeLayout = layout?.let {
            measurer.measure(
                timeText,
                TextStyle(
                    color = colourOf(it.timeColor),
                    fontSize = spAt(PanelGeo.TIME_PX, timeScale),
                    fontWeight = FontWeight.Medium,
                    letterSpacing = spAt(-2f, timeScale),
                ),
            )
        }
        val dateLayout = layout?.let {
            measurer.measure(dateText, TextStyle(color = colourOf(it.dateColor), fontSize = spAt(PanelGeo.DATE_PX, dateScale)))
        }
        // The weekday uses the date colour and the date scale, with 2 points of letter spacing.
        val weekLayout = layout?.let {
            measurer.measure(
                weekText,
                TextStyle(color = colourOf(it.dateColor), fontSize = spAt(PanelGeo.WEEKDAY_PX, dateScale), letterSpacing = spAt(2f, dateScale)),
            )
        }
        // The temperature needs both a layout and weather. With no weather there is no tempLayout,
        // so no weather box is built either.
        val tempLayout = if (layout != null && weather != null) {
            measurer.measure(
                "${weather.t}°",
                TextStyle(color = colourOf(layout.weatherColor), fontSize = spAt(PanelGeo.TEMP_PX, wxScale), fontWeight = FontWeight.Medium),
            )
        } else null
        // A blank city is not measured, so both the weather box width and the drawing leave it
        // out.
        val cityLayout = layout?.let {
            if (city.isNotBlank()) measurer.measure(city, TextStyle(color = colourOf(it.weatherColor), fontSize = spAt(PanelGeo.CITY_PX, wxScale))) else null
        }

        // The three draggable boxes, in panel points, clamped to the panel.
        // Built from the measured text so they hug the real glyphs.
        val boxes: Map<Elem, PBox> = if (layout == null) emptyMap() else buildMap {
            // Measured pixel widths are divided by u to get panel points. An element that is
            // switched off gets no box, so it can't be hit, dragged or drawn.
            if (layout.time) timeLayout?.let {
                put(Elem.TIME, PanelGeo.clamp(PanelGeo.box(Elem.TIME, layout.anchor(Elem.TIME), it.size.width / u, TIME_H * timeScale)))
            }
            // The date box spans the date text, the scaled WEEKDAY_GAP and the weekday, with all
            // widths converted to points.
            if (layout.date && dateLayout != null && weekLayout != null) {
                put(
                    Elem.DATE,
                    PanelGeo.clamp(
                        PanelGeo.box(
                            Elem.DATE, layout.anchor(Elem.DATE),
                            (dateLayout.size.width + weekLayout.size.width) / u + PanelGeo.WEEKDAY_GAP * dateScale, DATE_H * dateScale,
                        ),
                    ),
                )
            }
            // The width is the temperature plus 52 scaled points, or the city width when that is
            // wider. Only the weather box passes its scale as an extra argument to box.
            if (layout.weather) tempLayout?.let {
                val w = maxOf(it.size.width / u + 52f * wxScale, (cityLayout?.size?.width ?: 0) / u)
                put(Elem.WEATHER, PanelGeo.clamp(PanelGeo.box(Elem.WEATHER, layout.anchor(Elem.WEATHER), w, WX_H * wxScale, wxScale)))
            }
        }
        // The pointer handler restarts only when u changes, so it reads the
        // live values through these holders.
        val scaleOf = remember(timeScale, dateScale, wxScale) {
            { e: Elem -> when (e) { Elem.TIME -> timeScale; Elem.DATE -> dateScale; Elem.WEATHER -> wxScale } }
        }
        // rememberUpdatedState keeps the same State object across compositions and only updates
        // its value. This lets the lambdas inside the long-lived drag handler see the newest
        // layout, boxes and callback.
        val latestLayout = rememberUpdatedState(layout)
        val latestBoxes = rememberUpdatedState(boxes)
        val latestOnLayout = rememberUpdatedState(onLayout)
        // The snap distance is 14 dp converted into panel points, so it feels the same under the
        // finger whatever size the panel is.
        val snapPt = with(density) { 14.dp.toPx() } / u
        // Without onLayout the canvas gets no pointer handler at all, so the panel is view-only.
        val dragMod = if (onLayout == null) Modifier else Modifier.pointerInput(u) {
            // Grip margin around each box for hit-testing.
            val grip = 16.dp.toPx() / u
            // The held box as the finger moved it, before snapping, so a snap can be left again.
            var raw: PBox? = null
            // onDragStart picks the held element. Each onDrag adds the delta, in points, to raw
            // (the unsnapped box), snaps that against the other boxes within snapPt, turns the
            // snapped box back into an anchor and sends the layout with that anchor to onLayout.
            // raw never takes the snapped position, so moving the finger more than snapPt away
            // releases the snap. Both end callbacks clear the held element, raw and the guides.
            detectDragGestures(
                onDragStart = { start ->
                    val sx = start.x / u
                    val sy = start.y / u
                    // Hit-testing prefers the smallest box containing the point.
                    val best = latestBoxes.value.entries.filter {
                        // Suppose grip works out to 8 points: a touch 5 points left of a box's
                        // edge still hits it. Sizes are compared by w×h, so a 100×26 box (area
                        // 2,600) wins over an overlapping 200×72 box (area 14,400).
                        sx >= it.value.x - grip && sx <= it.value.x + it.value.w + grip &&
                            sy >= it.value.y - grip && sy <= it.value.y + it.value.h + grip
                    }.minByOrNull { it.value.w * it.value.h }?.key
                    dragging.value = best
                    raw = best?.let { latestBoxes.value[it] }
                    guideX.value = null; guideY.value = null
                    if (best != null) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                },
                onDrag = { change, drag ->
                    change.consume()
                    val cur = dragging.value ?: return@detectDragGestures
                    val lay = latestLayout.value ?: return@detectDragGestures
                    // Window px -> panel pt via the current composite scale.
                    val moved = (raw ?: return@detectDragGestures).moved(drag.x / u, drag.y / u)
                    raw = moved
                    val others = latestBoxes.value.filterKeys { it != cur }.values.toList()
                    val d = snapBox(moved, others, snapPt)
                    val live = lay.withAnchor(cur, PanelGeo.anchorOf(cur, d.box, scaleOf(cur)))
                    latestOnLayout.value?.invoke(live)
                    // Show the lines the box snapped to.
                    guideX.value = d.guideX
                    guideY.value = d.guideY
                },
                onDragEnd = { dragging.value = null; raw = null; guideX.value = null; guideY.value = null },
                onDragCancel = { dragging.value = null; raw = null; guideX.value = null; guideY.value = null },
            )
        }

        // Clip the canvas to the tile's rounded rect.
        val panelShape = RoundedCornerShape(4.dp)
        // The drag modifier is chained after both clips, so touches are handled over the same
        // panel area that is drawn.
        Canvas(modifier = Modifier.fillMaxSize().clip(panelShape).clipToBounds().then(dragMod)) {
            // The "black" background and any unknown bg name get only this fill. The gradient, the
            // stars and the photo are drawn on top of it.
            drawRect(Color.Black)
            // A missing layout is drawn with the photo background.
            when (layout?.bg ?: "photo") {
                "gradient" -> drawRect(
                    Brush.verticalGradient(listOf(Color.Transparent, accent.copy(alpha = .4f))),
                )
                // Pre-baked position/size/alpha per star.
                "stars" -> STARS.forEach { (sx, sy, alpha, big) ->
                    val s = if (big) 2f * u else 1f * u
                    // Each star is a square 1 point wide, or 2 points for big stars, placed at its
                    // stored position times u.
                    drawRect(Color(0xFF9FC8DC).copy(alpha = alpha), Offset(sx * u, sy * u), Size(s, s))
                }
            }

            // The current animation frame, or the fallback when there are no frames. The result is
            // null when neither exists.
            val shown: ImageBitmap? = if (frames.isNotEmpty()) frames[frameIndex.value % frames.size] else fallback
            // This flag decides two things: whether the picture or placeholder is drawn, and
            // whether the status bar gets its translucent band.
            val photo = (layout?.bg ?: "photo") == "photo"

            // Photo background: the image, or the placeholder text while unset.
            if (photo && shown == null && placeholder != null) {
                // No image yet: show the placeholder centered in a subdued tone.
                val hint = measurer.measure(placeholder, TextStyle(color = FF.textMute, fontSize = spAt(17f, 1f)))
                // Drawn only when the caller passed a placeholder string, at 17 points and scale
                // 1.
                drawText(hint, topLeft = Offset((size.width - hint.size.width) / 2f, (size.height - hint.size.height) / 2f))
            }
            if (photo && shown != null) {
                // The whole source is scaled to fill the canvas exactly on both axes, without
                // keeping its own aspect ratio.
                drawImage(
                    image = shown,
                    srcOffset = IntOffset.Zero,
                    srcSize = IntSize(shown.width, shown.height),
                    dstOffset = IntOffset.Zero,
                    dstSize = IntSize(size.width.toInt(), size.height.toInt()),
                    filterQuality = FilterQuality.Medium,
                )
            }

            // Everything below is text drawn at the layout's coordinates. With
            // no layout there is nothing to position.
            layout ?: return@Canvas

            // Only reached with a layout, so when layout is null the status bar mock below is
            // skipped as well. Each !! holds because an element's box is only added when its text
            // layout was measured. The time is drawn 10 scaled points above its box top.
            boxes[Elem.TIME]?.let { b ->
                drawText(timeLayout!!, topLeft = Offset(b.x * u, (b.y - 10f * timeScale) * u))
            }
            boxes[Elem.DATE]?.let { b ->
                drawText(dateLayout!!, topLeft = Offset(b.x * u, b.y * u))
                // The weekday starts after the date's pixel width plus the scaled gap, and sits 6
                // scaled points lower than the date.
                drawText(weekLayout!!, topLeft = Offset((b.x * u + dateLayout.size.width) + PanelGeo.WEEKDAY_GAP * dateScale * u, (b.y + 6f * dateScale) * u))
            }
            // weather is non-null inside this block, because a weather box needs tempLayout and
            // tempLayout needs weather.
            boxes[Elem.WEATHER]?.let { b ->
                val s = wxScale
                // anchorOf turns the box back into an anchor in points. Its x is used as the right
                // edge of both the temperature and the city, so longer text grows to the left.
                val (ax, ay) = PanelGeo.anchorOf(Elem.WEATHER, b, s)
                val rightX = ax * u
                drawText(tempLayout!!, topLeft = Offset(rightX - tempLayout.size.width, (ay - 6f * s) * u))

                // Weather glyph tucked left of the temperature.
                val glyphTop = (ay - 2f * s) * u
                // The glyph's left edge is the temperature's left edge minus the scaled icon gap
                // and icon width, so the glyph ends ICON_GAP points before the digits.
                val glyphLeft = rightX - tempLayout.size.width - PanelGeo.ICON_GAP * s * u - PanelGeo.ICON_PX * s * u
                // Code 1 draws a composite: a 24-point sun or moon shifted 24 points right, then
                // the cloud 8 points lower. The cloud is drawn second, so it covers part of the
                // sun.
                if (weather!!.wx == 1) {
                    translate(left = glyphLeft + 24f * s * u, top = glyphTop) {
                        with(sunVec) { draw(Size(24f * s * u, 24f * s * u), colorFilter = ColorFilter.tint(Color(if (night) WX_MOON else WX_SUN))) }
                    }
                    translate(left = glyphLeft, top = glyphTop + 8f * s * u) {
                        with(glyphVec) { draw(Size(PanelGeo.ICON_PX * s * u, PanelGeo.ICON_PX * s * u), colorFilter = ColorFilter.tint(Color(WX_CLOUD))) }
                    }
                } else {
                    // Every other code draws its single glyph, tinted with the colour that wxGlyph
                    // returned.
                    translate(left = glyphLeft, top = glyphTop) {
                        with(glyphVec) {
                            draw(
                                Size(PanelGeo.ICON_PX * s * u, PanelGeo.ICON_PX * s * u),
                                colorFilter = ColorFilter.tint(Color(glyphColor)),
                            )
                        }
                    }
                }
                // City right-aligned to the anchor as well.
                cityLayout?.let { drawText(it, topLeft = Offset(rightX - it.size.width, (ay + PanelGeo.CITY_DY * s) * u)) }
            }

            // Drawn after the picture and text, so it lies on top of them. Only the photo
            // background gets the half-transparent band.
            drawStatusBarMock(Offset.Zero, u, photo, measurer)

            // What is being dragged, and the edges a release would snap to.
            dragging.value?.let { which ->
                boxes[which]?.let { b ->
                    val stroke = Stroke(1.5.dp.toPx())
                    // A 1.5 dp focus outline around the held box, converted from points with u.
                    drawRect(FF.focus, Offset(b.x * u, b.y * u), Size(b.w * u, b.h * u), style = stroke)
                    // Highlight the status-bar band when the box reaches into it.
                    if (b.y < PanelGeo.STATUS) drawRect(FF.amber, Offset(0f, 0f), Size(size.width, PanelGeo.STATUS * u), style = stroke)
                    // Each guide runs across the full canvas at the snapped x or y in points times
                    // u.
                    guideX.value?.let { x -> drawLine(FF.focus, Offset(x * u, 0f), Offset(x * u, size.height), 1.dp.toPx()) }
                    guideY.value?.let { y -> drawLine(FF.focus, Offset(0f, y * u), Offset(size.width, y * u), 1.dp.toPx()) }
                }
            }
        }
    }
}

/**
 * Out-of-range indices are clamped: −1 gives the first colour, and any index past the end gives
 * the last.
 */
private fun colourOf(index: Int): Color = Color(CustomLayout.COLORS[index.coerceIn(0, CustomLayout.COLORS.lastIndex)])

// ---------------------------------------------------------------------------
// Picture preview page (图片预览) + the overlay editor (叠加层自定义编辑器) inside it.
// ---------------------------------------------------------------------------

/** The picture preview page: top bar, the coaster render, info and market lines, the overlay editor
 *  when previewing for a device, and the bottom action row. */
@Composable
fun PictureScreen(state: AppState) {
    // Layout-only mode shows the custom style without a picture, so only in that mode may preview
    // be null.
    val previewLayoutOnly = state.previewLayoutOnly
    val preview = state.preview
    // With nothing to show, the preview is closed and nothing is drawn on this pass.
    if (preview == null && !previewLayoutOnly) { state.closePreview(); return }
    val inDevCtx = state.previewForDevice
    val device = state.device
    val w = state.previewWeather
    // Without preview weather a fixed sample WeatherNow is used, so the weather element still has
    // text to lay out.
    val now = w?.now ?: WeatherNow(21, 0)
    // The city is taken from the preview weather when it is non-blank. Otherwise it is the
    // device's city up to the first '@', and otherwise empty; an empty city hides the city line in
    // CoasterPanel.
    val city = (w?.city?.takeIf { it.isNotBlank() }
        ?: device?.city?.substringBefore('@')).orEmpty()
    var confirmDelete by remember { mutableStateOf(false) }
    var renameOpen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        // The title is the custom style name in layout-only mode and the generic preview title in
        // device context. Otherwise it is the picture's name, or the generic title when the name
        // is blank.
        val title = when {
            previewLayoutOnly ->
                S.get(S.customStyle)
            inDevCtx -> S.get(S.picPreviewTitle)
            else -> preview?.name?.takeIf { it.isNotBlank() } ?: S.get(S.picPreviewTitle)
        }
        val picClose = { state.closePreview() }
        val picRename = { renameOpen = true }
        // The rename action is passed only for a library picture outside device context; in every
        // other case TopBar gets null.
        TopBar(title, picClose, if (inDevCtx || preview == null) null else picRename, Icons.Default.Edit)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Both panel drags and editor changes write state.customLayout. The panel also draws
            // from it in device context, so edits show at once.
            val picLayout: (CustomLayout) -> Unit = { l -> state.customLayout = l }
            val deviceState = device?.state
            // The thumbnail serves as the fallback while frames are empty. In device context the
            // panel draws and edits state.customLayout. Otherwise it shows the picture's saved
            // layout, and since onLayout is null that view can't be dragged. The accent follows
            // the plate temperature on the device's ramp when one is reported.
            CoasterPanel(state.previewFrames, state.previewDelays, preview?.let { state.thumbs[it.id] },
                if (state.previewForDevice) state.customLayout else preview?.layout, now, city,
                sunrise = w?.sunrise, sunset = w?.sunset,
                accent = if (deviceState != null && deviceState.plateC != null) FF.ramp(deviceState.plateC, deviceState.tMin, deviceState.tMax) else FF.frost,
                placeholder = S.get(S.bgUseStored),
                onLayout = if (state.previewForDevice) picLayout else null)
            // Loading indicator or picture info, then market status and hints.
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The loading ring takes precedence over the info line. When nothing is loading
                // and there is no preview, the row stays empty.
                if (state.previewLoading) {
                    CircularProgressIndicator(Modifier.size(12.dp), strokeWidth = 1.5.dp)
                    Spacer(Modifier.width(6.dp))
                    Text(S.get(S.picLoadingFull), color = FF.textMute, fontSize = 11.sp)
                } else if (preview != null) {
                    Text(pictureInfo(preview), color = FF.textMute, fontSize = 11.sp)
                }
            }
            // Skipped in device context and for layout-only previews, so those never show market
            // lines.
            if (!state.previewForDevice && preview != null) {
                // With no share record for this picture, no status chip is shown.
                val sh = state.market.shareOf(preview.id)
                if (sh != null) {
                    Spacer(Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        // The reason appears only for an inactive share with a non-blank reason;
                        // it fills the %s in the label.
                        Chip(S.get(statusLabel(sh.status)), statusTone(sh.status)); val rr = sh.reason?.takeIf { it.isNotBlank() && !sh.active }
                        if (rr != null) { Spacer(Modifier.width(8.dp)); Text(S.get(S.reasonLabel).replace("%s", rr), color = FF.textDim, fontSize = 12.sp) }
                    }
                }
                if (preview.fromMarket) { Spacer(Modifier.height(10.dp)); Text(S.get(S.notYoursHint), color = FF.textMute, fontSize = 12.sp) }
                Spacer(Modifier.height(10.dp))
                Text(S.get(S.libraryHint),
                    color = FF.textMute, fontSize = 11.sp)
            }
            if (state.previewForDevice) {
                Spacer(Modifier.height(4.dp))
                Text(S.get(if (previewLayoutOnly) S.customStyleHintLong else S.overlayHintSend),
                    color = FF.textDim, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // The device name falls back to the serial number when it is blank, and is empty
                // when there is no device.
                OverlayEditor(state.customLayout, picLayout, editable = true, weatherPreview = state.weatherPreview,
                    deviceName = device?.name?.takeIf { it.isNotBlank() } ?: device?.sn.orEmpty(),
                    onManageCity = { state.openCitySettings() })
            }
        }
        // Bottom action row, outside the scroll: back | send in device context,
        // otherwise edit overlay | delete | share.
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            if (state.previewForDevice) { // device context: back | send
                OutlinedButton(onClick = picClose, modifier = Modifier.weight(1f)) { Text(S.get(S.back)) }
                // Send is enabled only for an online device with no picture work in progress. The
                // ring appears while work is in progress, and the button stays disabled during
                // that time.
                Button(onClick = { state.sendPreview() }, modifier = Modifier.weight(1f), enabled = device != null && device.online && state.pictureBusy == null) {
                    if (state.pictureBusy != null) { CircularProgressIndicator(Modifier.size(14.dp), color = FF.text, strokeWidth = 2.dp); Spacer(Modifier.width(6.dp)) }
                    Text(S.get(S.sendToCoaster))
                }
            } else {
                // Editing the overlay needs a preview. Sharing also needs a picture that did not
                // come from the market. Delete only opens the confirmation dialog.
                OutlinedButton(onClick = { preview?.let { state.openOverlayForImage(it) } }, enabled = preview != null, modifier = Modifier.weight(1f)) { Text(S.get(S.editOverlay)) }
                OutlinedButton(onClick = { confirmDelete = true }, modifier = Modifier.weight(1f)) { Text(S.get(S.delete)) }
                Button(onClick = { preview?.let { state.market.openShare(it) } }, enabled = preview != null && !preview.fromMarket, modifier = Modifier.weight(1f)) {
                    Text(S.get(S.shareToMarket))
                }
            }
        }
    }
    // Rename dialog, prefilled with the current name.
    if (renameOpen && preview != null) {
        NameDialog(title = S.get(S.renameTitle), initial = preview.name, confirmLabel = S.get(S.save),
            onDismiss = { renameOpen = false },
            onConfirm = { renameOpen = false; state.renamePicture(preview, it) })
    }
    // Deleting always goes through this dialog. Confirming closes the dialog first and then calls
    // deletePreviewed.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false }, containerColor = FF.surface,
            text = { Text(S.get(S.deletePictureConfirm)) },
            confirmButton = { TextButton(onClick = { confirmDelete = false; state.deletePreviewed() }) { Text(S.get(S.delete), color = FF.text) } },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text(S.get(S.cancel), color = FF.textDim) } },
        )
    }
}

/** Type · size in KB · added date — the provenance line under the picture. */
fun pictureInfo(img: LibraryImage): String {
    // Animated pictures put their frame count in the %d slot of the label.
    val type = if (img.animated) S.get(S.picFrames).replace("%d", img.frames.toString())
    else S.get(S.picStill)
    // Rounded to the nearest KB: 1,536 bytes gives (1536+512)/1024 = 2 KB, while 1,535 bytes gives
    // 2047/1024 = 1 KB.
    val size = "${(img.bytes + 512) / 1024} KB"
    // A createdAt of zero or less means no date is known, so the date part is left out.
    if (img.createdAt <= 0L) return "$type · $size"
    // createdAt is in seconds; multiplying by 1000 gives the milliseconds that localParts takes.
    val parts = localParts(img.createdAt * 1000)
    // Year-month-day, with month and day padded to two digits, for example 2024-03-07.
    val date = "${parts[0]}-${parts[1].toString().padStart(2, '0')}-${parts[2].toString().padStart(2, '0')}"
    return "$type · $size · " + S.get(S.picAdded).replace("%s", date)
}

/**
 * Keeps no state of its own: everything shown comes from the layout argument, so a change only
 * appears once the caller passes the new layout back. weatherPreview, deviceName and onManageCity
 * are used only by the weather note at the end.
 */
@Composable
fun OverlayEditor(
    layout: CustomLayout,
    onLayoutChange: (CustomLayout) -> Unit,
    editable: Boolean = false,
    weatherPreview: AppState.WeatherPreview = AppState.WeatherPreview.LIVE,
    deviceName: String = "",
    onManageCity: (() -> Unit)? = null
) {
    // Drag hint row; the button is only enabled once an element was moved or resized.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Default.OpenWith,
            null,
            tint = FF.textMute,
            modifier = Modifier.size(14.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(
            S.get(S.dragHint),
            modifier = Modifier.weight(1f),
            color = FF.textMute,
            fontSize = 11.sp
        )
        // Every handler in this editor hands a changed copy of layout to onLayoutChange.
        TextButton(
            onClick = {
                applyDefaultSizes(onLayoutChange, layout)
            },
            enabled = layout.positioned || layout.sized
        ) {
            Text(S.get(S.resetPositions))
        }
    }
    // The background tiles are opt-in; callers that leave editable at its default get only
    // the drag row and the three element rows.
    if (editable) {
        Spacer(Modifier.height(8.dp))
        Text(S.get(S.overlayBg), color = FF.text, fontSize = 15.sp)
        Spacer(Modifier.height(6.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One tile for each background name. The icon is picked by name, with any unlisted
            // name getting the picture icon, and the label comes from BG_NAMES at the same index.
            CustomLayout.BGS.forEachIndexed { i, bg ->
                val icon = when (bg) {
                    "black" -> Icons.Default.Contrast
                    "gradient" -> Icons.Default.Gradient
                    "stars" -> Icons.Default.AutoAwesome
                    else -> Icons.Default.Image
                }
                // The tile is selected when the layout's bg equals its name, and a tap stores that
                // name.
                Tile(
                    icon,
                    S.get(CustomLayout.BG_NAMES[i]),
                    layout.bg == bg,
                    true,
                    Modifier.weight(1f),
                    compact = true
                ) {
                    onLayoutChange(layout.copy(bg = bg))
                }
            }
        }
    }

    Spacer(Modifier.height(8.dp))
    // Each row shows the element's on/off switch, its colour index and its scale in percent. The
    // row's three callbacks write the matching fields.
    OverlayRow(
        S.get(S.overlayTime),
        layout.time,
        layout.timeColor,
        layout.scale(Elem.TIME),
        { onLayoutChange(layout.copy(time = it)) },
        { onLayoutChange(layout.copy(timeColor = it)) },
        { scaleTime(onLayoutChange, layout, it) }
    )
    OverlayRow(
        S.get(S.overlayDate),
        layout.date,
        layout.dateColor,
        layout.scale(Elem.DATE),
        { onLayoutChange(layout.copy(date = it)) },
        { onLayoutChange(layout.copy(dateColor = it)) },
        { scaleDate(onLayoutChange, layout, it) }
    )
    OverlayRow(
        S.get(S.overlayWeather),
        layout.weather,
        layout.weatherColor,
        layout.scale(Elem.WEATHER),
        { checked ->
            onLayoutChange(layout.copy(weather = checked))
        },
        { onLayoutChange(layout.copy(weatherColor = it)) },
        { scaleWeather(onLayoutChange, layout, it) },
        S.get(S.overlayWeatherColor)
    )
    // The weather note appears only while the weather element is on.
    if (layout.weather) {
        WeatherSampleNote(weatherPreview, deviceName, onManageCity)
    }
}

// ── Overlay editor callbacks: each hands an updated CustomLayout to onLayoutChange ──

private fun applyDefaultSizes(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout) =
    onLayoutChange(layout.autoPositions().defaultSizes())

/**
 * withScale targets one element by Elem; no range is checked here.
 */
private fun scaleTime(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.withScale(Elem.TIME, v))

/**
 * Same as scaleTime, for the date element. The OverlayRow slider is what keeps the value between
 * 60 and 140.
 */
private fun scaleDate(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.withScale(Elem.DATE, v))

private fun scaleWeather(onLayoutChange: (CustomLayout) -> Unit, layout: CustomLayout, v: Int) =
    onLayoutChange(layout.withScale(Elem.WEATHER, v))

// ── Weather section status line, chosen by the current weather preview phase. ──

@Composable
private fun WeatherSampleNote(
    phase: AppState.WeatherPreview,
    coasterName: String,
    onSetCity: (() -> Unit)?,
) {
    // LIVE and LOADING show nothing. Each other phase shows its own line, and a missing city gets
    // an amber banner.
    when (phase) {
        AppState.WeatherPreview.LIVE, AppState.WeatherPreview.LOADING -> Unit
        AppState.WeatherPreview.NO_CITY ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(FF.amber.copy(alpha = 0.10f), RoundedCornerShape(14.dp))
                    .border(1.dp, FF.amber.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Default.LocationOff, null, Modifier.size(22.dp), tint = FF.amber)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        S.get(S.weatherNoCityTitle),
                        color = FF.amber,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    Spacer(Modifier.height(2.dp))
                    // The coaster name fills the %s in the body text.
                    Text(
                        S.get(S.weatherNoCityBody).replace("%s", coasterName),
                        color = FF.textDim,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                    )
                }
                // The set-city button appears only when a callback was given.
                if (onSetCity != null) {
                    Spacer(Modifier.width(10.dp))
                    Button(
                        onSetCity,
                        contentPadding = PaddingValues(horizontal = 14.dp),
                    ) {
                        Text(S.get(S.setCity))
                    }
                }
            }
        AppState.WeatherPreview.UNAVAILABLE ->
            Text(
                S.get(S.weatherUnavailable),
                color = FF.textDim,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        AppState.WeatherPreview.NO_COASTER ->
            Text(
                S.get(S.weatherSampleOnly),
                color = FF.textMute,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
    }
}

/**
 * One element's controls: a labelled switch, then, only while it is on, an optional hint, colour
 * swatches and a size slider. selectedIndex marks one swatch, and level is the scale in percent.
 */
@Composable
private fun OverlayRow(
    label: String, checked: Boolean,
    selectedIndex: Int, level: Int,
    onCheckedChange: (Boolean) -> Unit,
    onColorSelect: (Int) -> Unit,
    onLevelChange: (Int) -> Unit,
    hint: String? = null) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = FF.text, fontSize = 15.sp,
                modifier = Modifier.weight(1f))
            Switch(checked = checked, onCheckedChange = onCheckedChange)
        }
        if (checked) {
            if (hint != null) {
                Text(hint, color = FF.textMute, fontSize = 11.sp)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top) {
                // A swatch is selected when its index equals selectedIndex. A tap passes the
                // index, not the colour, to onColorSelect. The row scrolls sideways when the
                // swatches don't fit.
                CustomLayout.COLORS.forEachIndexed { i, c ->
                    val selected = i == selectedIndex
                    Column(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onColorSelect(i) }
                            .padding(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(Color(c), CircleShape)
                                .border(
                                    width = if (selected) 2.5.dp else 1.dp,
                                    color = if (selected) FF.focus else FF.hairline,
                                    shape = CircleShape)
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(S.get(CustomLayout.NAMES[i]),
                            color = if (selected) FF.focus else FF.textDim,
                            fontSize = 11.sp)
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically) {
                Text(S.get(S.overlaySize),
                    color = FF.textMute, fontSize = 12.sp)
                // A range of 60 to 140 with 15 steps gives 17 positions, 5 apart: 60, 65, …, 140.
                // Each value is rounded to a whole percent before it reaches onLevelChange.
                Slider(
                    value = level.toFloat(),
                    onValueChange = { onLevelChange(it.roundToInt()) },
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    valueRange = 60f..140f,
                    steps = 15)
                // The fixed 40 dp width keeps the slider from shifting as the label changes
                // between values such as 60% and 140%.
                Text("$level%", color = FF.textDim, fontSize = 12.sp,
                    modifier = Modifier.width(40.dp))
            }
        }
    }
}

// Helpers of the picture preview screen that store state values and forward calls
// to the screen, panels, editors and rows declared elsewhere in this file.
private fun invokeIntCallback(block: (Int) -> Unit, value: Int) = block(value)

private fun assignFloatStateAlt(target: androidx.compose.runtime.MutableState<Float?>, value: Float?) {
    target.value = value
}

private fun assignFloatState(target: androidx.compose.runtime.MutableState<Float?>, value: Float?) {
    target.value = value
}

private fun setElemState(state: androidx.compose.runtime.MutableState<Elem>, elem: Elem) {
    state.value = elem
}

@Composable
private fun overlayRowEntry(
    label: String,
    enabled: Boolean,
    first: Int,
    second: Int,
    onToggle: (Boolean) -> Unit,
    onFirstChange: (Int) -> Unit,
    onSecondChange: (Int) -> Unit,
    suffix: String,
) = OverlayRow(label, enabled, first, second, onToggle, onFirstChange, onSecondChange, suffix)

@Composable
private fun weatherSampleNoteEntry(preview: AppState.WeatherPreview, text: String, onSwitch: () -> Unit) =
    WeatherSampleNote(preview, text, onSwitch)

@Composable
private fun pictureScreenEntry(state: AppState) = PictureScreen(state)

@Composable
private fun pictureScreenEntryAlt(state: AppState) = PictureScreen(state)
