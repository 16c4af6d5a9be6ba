package cn.britevia.frostflare

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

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
    accent: Color = Color(0xFF2ED8FF),
    placeholder: String? = null,
    onLayout: ((CustomLayout) -> Unit)? = null,
) {
    // Step through animated frames using their per-frame delays (at least
    // 100 ms each). A single frame never ticks.
    val frameIndex = remember(frames) { mutableStateOf(0) }
    // Restarts whenever the frame list or delays change. A missing delay counts as 100 ms, and any
    // shorter delay is raised to 100 ms. frameIndex is never wrapped, so every read reduces it
    // modulo frames.size.
    LaunchedEffect(frames, delays) {
        if (frames.size < 2) return@LaunchedEffect
        while (true) {
            val i = frameIndex.value % frames.size
            delay((delays.getOrNull(i) ?: 100).coerceAtLeast(100).toLong())
            frameIndex.value = frameIndex.value + 1
        }
    }

    // Read once while this call stays composed, so the shown time and date do not advance. p[3] *
    // 60 + p[4] gives minutes since midnight, for example 18:30 gives 1110.
    val p = remember { localParts(nowMs()) }
    val measurer = rememberTextMeasurer()
    val night = isNight(p[3] * 60 + p[4], sunrise, sunset)
    // With no weather the glyph lookup gets code 0.
    val wxEntry = wxGlyph(weather?.wx ?: 0, night)
    val glyphVec = rememberVectorPainter(wxEntry.first)
    val glyphColor = wxEntry.second
    val sunVec = rememberVectorPainter(if (night) Icons.Filled.Bedtime else Icons.Filled.WbSunny)

    // Drag state: which element is held.
    val haptic = LocalHapticFeedback.current
    val dragging = remember { mutableStateOf<Elem?>(null) }
    // Snap-line positions in pt while dragging; null when not snapped.
    val guideX = remember { mutableStateOf<Float?>(null) }
    val guideY = remember { mutableStateOf<Float?>(null) }

    // The panel is 560 × 170 points and keeps that ratio at any width.
    BoxWithConstraints(modifier = modifier.fillMaxWidth().aspectRatio(560f / 170f)) {
        val widthPx = with(LocalDensity.current) { maxWidth.toPx() }
        // Panel points (560 across) to on-screen pixels.
        val u = widthPx / 560f
        val density = LocalDensity.current
        // Scales are percentages. 100 or a missing layout gives 1.0, and 150 gives 1.5.
        val timeScale = (layout?.scale(Elem.TIME) ?: 100) / 100f
        val dateScale = (layout?.scale(Elem.DATE) ?: 100) / 100f
        val wxScale = (layout?.scale(Elem.WEATHER) ?: 100) / 100f

        // Compose the three text elements up front: their measured pixel widths
        // decide where the weather block lands, and the same strings are drawn
        // into the canvas below.
        val timeText = "${p[3]}:${p[4].toString().padStart(2, '0')}"
        val dateText = when (S.lang) {
            Lang.ZH -> "${p[1]}月${p[2]}日"
            else -> "${p[1]}/${p[2]}"
        }
        // Both name lists start with Sunday, so the index from weekdayOf must use 0 for Sunday.
        val weekText = (if (S.lang == Lang.ZH) WEEK_ZH else WEEK_EN)[weekdayOf(p[0], p[1], p[2])]
        // Converts points into sp through pixels. At u = 2, 84 pt at scale 1 is 168 px.
        fun spAt(v: Float, scale: Float) = with(density) { (v * scale * u).toSp() }

        // Without a layout every measured text is null, so boxes ends up empty and nothing can be
        // dragged.
        val timeLayout = layout?.let {
            measurer.measure(
                timeText,
                TextStyle(
                    color = colourOf(it.timeColor),
                    fontSize = spAt(84f, timeScale),
                    fontWeight = FontWeight.Medium,
                    letterSpacing = spAt(-2f, timeScale),
                ),
            )
        }
        val dateLayout = layout?.let {
            measurer.measure(dateText, TextStyle(color = colourOf(it.dateColor), fontSize = spAt(24f, dateScale)))
        }
        val weekLayout = layout?.let {
            measurer.measure(
                weekText,
                TextStyle(color = colourOf(it.dateColor), fontSize = spAt(17f, dateScale), letterSpacing = spAt(2f, dateScale)),
            )
        }
        // Temperature text exists only with both a layout and weather. The weather box depends on
        // it.
        val tempLayout = if (layout != null && weather != null) {
            measurer.measure(
                "${weather.t}°",
                TextStyle(color = colourOf(layout.weatherColor), fontSize = spAt(40f, wxScale), fontWeight = FontWeight.Medium),
            )
        } else null
        val cityLayout = layout?.let {
            if (city.isNotBlank()) measurer.measure(city, TextStyle(color = colourOf(it.weatherColor), fontSize = spAt(14f, wxScale))) else null
        }

        // The three draggable boxes, in panel points, clamped to the panel.
        // Built from the measured text so they hug the real glyphs.
        val boxes: Map<Elem, PBox> = if (layout == null) emptyMap() else buildMap {
            if (layout.time) timeLayout?.let {
                // Width comes from the measured glyphs. Height is a fixed 72 pt × scale.
                put(Elem.TIME, PanelGeo.clamp(PanelGeo.box(Elem.TIME, layout.anchor(Elem.TIME), it.size.width / u, 72f * timeScale)))
            }
            // The width is the date plus the weekday plus a 6 pt gap. This matches how the two are
            // drawn below.
            if (layout.date && dateLayout != null && weekLayout != null) {
                put(
                    Elem.DATE,
                    PanelGeo.clamp(
                        PanelGeo.box(
                            Elem.DATE, layout.anchor(Elem.DATE),
                            (dateLayout.size.width + weekLayout.size.width) / u + 6f * dateScale, 26f * dateScale,
                        ),
                    ),
                )
            }
            if (layout.weather) tempLayout?.let {
                // The 52 pt is room for the 8 pt gap plus the 44 pt glyph left of the temperature.
                // If the city line is wider, its width is used instead.
                val w = maxOf(it.size.width / u + 52f * wxScale, (cityLayout?.size?.width ?: 0) / u)
                put(Elem.WEATHER, PanelGeo.clamp(PanelGeo.box(Elem.WEATHER, layout.anchor(Elem.WEATHER), w, 66f * wxScale, wxScale)))
            }
        }
        // The pointer handler restarts only when u changes, so it reads the
        // live values through these holders.
        val scaleOf = remember(timeScale, dateScale, wxScale) {
            { e: Elem -> when (e) { Elem.TIME -> timeScale; Elem.DATE -> dateScale; Elem.WEATHER -> wxScale } }
        }
        // These holders let the running gesture read the latest layout, boxes and callback without
        // restarting.
        val latestLayout = rememberUpdatedState(layout)
        val latestBoxes = rememberUpdatedState(boxes)
        val latestOnLayout = rememberUpdatedState(onLayout)
        // The snap distance is 14 dp expressed in panel points.
        val snapPt = with(density) { 14.dp.toPx() } / u
        // Without onLayout the panel cannot be dragged.
        val dragMod = if (onLayout == null) Modifier else Modifier.pointerInput(u) {
            // Grip margin around each box for hit-testing.
            val grip = 16.dp.toPx() / u
            detectDragGestures(
                onDragStart = { start ->
                    val sx = start.x / u
                    val sy = start.y / u
                    // Hit-testing prefers the smallest box containing the point.
                    val best = latestBoxes.value.entries.filter {
                        // Bounds are inclusive and widened by the grip on every side. Where boxes
                        // overlap, the one with the smallest area wins, so a small box can still
                        // be grabbed over a larger one.
                        sx >= it.value.x - grip && sx <= it.value.x + it.value.w + grip &&
                            sy >= it.value.y - grip && sy <= it.value.y + it.value.h + grip
                    }.minByOrNull { it.value.w * it.value.h }?.key
                    dragging.value = best
                    guideX.value = null; guideY.value = null
                    if (best != null) haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                },
                onDrag = { change, drag ->
                    change.consume()
                    val cur = dragging.value ?: return@detectDragGestures
                    val lay = latestLayout.value ?: return@detectDragGestures
                    // Window px -> panel pt via the current composite scale.
                    val d = PanelGeo.dragTo(lay, cur, drag.x / u, drag.y / u, scaleOf(cur), snapPt)
                    val live = lay.withAnchor(cur, d.side0, d.a0)
                    if (cur == Elem.WEATHER) live.weatherX = d.x0
                    latestOnLayout.value?.invoke(live)
                    // Show the sides a release would snap to.
                    latestBoxes.value[cur]?.let { s ->
                        guideX.value = PanelGeo.nearestSideX(s, d)
                        guideY.value = PanelGeo.nearestSideY(s, d)
                    }
                },
                onDragEnd = { dragging.value = null; guideX.value = null; guideY.value = null },
                onDragCancel = { dragging.value = null; guideX.value = null; guideY.value = null },
            )
        }

        // Clip the canvas to the tile's rounded rect.
        val panelShape = RoundedCornerShape(4.dp)
        // The pointer modifier sits on the same node as the drawing, so touch positions share the
        // canvas origin.
        Canvas(modifier = Modifier.fillMaxSize().clip(panelShape).clipToBounds().then(dragMod)) {
            // This black base shows through the transparent top of the gradient.
            drawRect(Color.Black)
            // A missing layout is drawn with the photo background.
            when (layout?.bg ?: "photo") {
                "gradient" -> drawRect(
                    Brush.verticalGradient(listOf(Color.Transparent, accent.copy(alpha = .4f))),
                )
                // Pre-baked position/size/alpha per star.
                "stars" -> STARS.forEach { (sx, sy, alpha, big) ->
                    val s = if (big) 2f * u else 1f * u
                    // Star coordinates are panel points. Big stars are 2 pt squares and the rest
                    // are 1 pt.
                    drawRect(Color(0xFF9FC8DC).copy(alpha = alpha), Offset(sx * u, sy * u), Size(s, s))
                }
            }

            // With no frames the fallback bitmap is used. Null means there is no image at all.
            val shown: ImageBitmap? = if (frames.isNotEmpty()) frames[frameIndex.value % frames.size] else fallback
            // A missing layout counts as the photo background.
            val photo = (layout?.bg ?: "photo") == "photo"

            // Photo background: the image, or the placeholder text while unset.
            if (photo && shown == null && placeholder != null) {
                // No image yet: show the placeholder centered in a subdued tone.
                val hint = measurer.measure(placeholder, TextStyle(color = FF.textMute, fontSize = spAt(17f, 1f)))
                drawText(hint, topLeft = Offset((size.width - hint.size.width) / 2f, (size.height - hint.size.height) / 2f))
            }
            if (photo && shown != null) {
                // The image is stretched to the full canvas, ignoring its own aspect ratio. The
                // target size is truncated to whole pixels.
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

            // The `!!` holds because a TIME box is only built from a non-null timeLayout. The text
            // starts 10 pt × scale above the box top.
            boxes[Elem.TIME]?.let { b ->
                drawText(timeLayout!!, topLeft = Offset(b.x * u, (b.y - 10f * timeScale) * u))
            }
            boxes[Elem.DATE]?.let { b ->
                drawText(dateLayout!!, topLeft = Offset(b.x * u, b.y * u))
                // The weekday starts after the date width plus a 6 pt gap, and sits 6 pt × scale
                // lower.
                drawText(weekLayout!!, topLeft = Offset((b.x * u + dateLayout.size.width) + 6f * dateScale * u, (b.y + 6f * dateScale) * u))
            }
            boxes[Elem.WEATHER]?.let { b ->
                val s = wxScale
                // ax is used as the right edge. Temperature and city are right-aligned to it.
                val (ax, ay) = PanelGeo.anchorOf(Elem.WEATHER, b, s)
                val rightX = ax * u
                drawText(tempLayout!!, topLeft = Offset(rightX - tempLayout.size.width, (ay - 6f * s) * u))

                // Weather glyph tucked left of the temperature.
                val glyphTop = (ay - 2f * s) * u
                // For example, with u = 1, s = 1, rightX = 500 and a temperature 60 px wide, 500 −
                // 60 − 8 − 44 gives 388.
                val glyphLeft = rightX - tempLayout.size.width - 8f * s * u - 44f * s * u
                // The `!!` holds because a WEATHER box requires tempLayout, which requires
                // weather. Code 1 stacks a 24 pt sun or moon on the right half with the glyph 8 pt
                // lower.
                if (weather!!.wx == 1) {
                    translate(left = glyphLeft + 24f * s * u, top = glyphTop) {
                        with(sunVec) { draw(Size(24f * s * u, 24f * s * u), colorFilter = ColorFilter.tint(Color(if (night) 0xFF9FB6E0 else 0xFFF5A623))) }
                    }
                    translate(left = glyphLeft, top = glyphTop + 8f * s * u) {
                        with(glyphVec) { draw(Size(44f * s * u, 44f * s * u), colorFilter = ColorFilter.tint(Color(0xFF8FA3B3))) }
                    }
                } else {
                    translate(left = glyphLeft, top = glyphTop) {
                        with(glyphVec) {
                            draw(
                                Size(44f * s * u, 44f * s * u),
                                colorFilter = ColorFilter.tint(Color(glyphColor)),
                            )
                        }
                    }
                }
                // City right-aligned to the anchor as well.
                cityLayout?.let { drawText(it, topLeft = Offset(rightX - it.size.width, (ay + 48f * s) * u)) }
            }

            // Drawn after the text so the status bar mock sits above it.
            drawStatusBarMock(Offset.Zero, u, photo, measurer)

            // What is being dragged, and the edges a release would snap to.
            dragging.value?.let { which ->
                boxes[which]?.let { b ->
                    val stroke = Stroke(1.5.dp.toPx())
                    // The outline and guides are drawn last so nothing covers them.
                    drawRect(FF.focus, Offset(b.x * u, b.y * u), Size(b.w * u, b.h * u), style = stroke)
                    // Highlight the status-bar band when the box reaches into it.
                    if (b.y < 24f) drawRect(FF.amber, Offset(0f, 0f), Size(size.width, 24f * u), style = stroke)
                    // Guide positions are in points and are scaled to pixels here.
                    guideX.value?.let { x -> drawLine(FF.focus, Offset(x * u, 0f), Offset(x * u, size.height), 1.dp.toPx()) }
                    guideY.value?.let { y -> drawLine(FF.focus, Offset(0f, y * u), Offset(size.width, y * u), 1.dp.toPx()) }
                }
            }
        }
    }
}

/**
 * Each star is x and y in points, then alpha, then whether it is big. x spans the 560 pt width and
 * y stays in the top 65 pt.
 */
private val STARS: List<Star> = listOf(
    Star(11, 8, 0.17f, false), Star(59, 3, 0.33f, false), Star(97, 11, 0.34f, false), Star(143, 7, 0.12f, false),
    Star(197, 14, 0.21f, false),
    Star(246, 3, 0.26f, false), Star(289, 9, 0.10f, false), Star(324, 5, 0.12f, false), Star(367, 12, 0.22f, false),
    Star(409, 4, 0.33f, true),
    Star(448, 10, 0.22f, false), Star(487, 6, 0.38f, true), Star(519, 13, 0.13f, false), Star(546, 4, 0.16f, false),
    Star(31, 21, 0.17f, false),
    Star(73, 26, 0.21f, false), Star(122, 30, 0.38f, false), Star(171, 23, 0.35f, false), Star(222, 32, 0.31f, false),
    Star(269, 21, 0.12f, false),
    Star(305, 34, 0.26f, false), Star(353, 24, 0.10f, false), Star(395, 31, 0.31f, false), Star(434, 27, 0.32f, false),
    Star(469, 35, 0.34f, false),
    Star(507, 22, 0.18f, false), Star(545, 29, 0.30f, false), Star(22, 39, 0.38f, true), Star(64, 42, 0.14f, false),
    Star(108, 48, 0.33f, false),
    Star(152, 40, 0.21f, false), Star(188, 45, 0.12f, false), Star(231, 38, 0.09f, false), Star(276, 49, 0.10f, false),
    Star(319, 37, 0.16f, false),
    Star(362, 44, 0.13f, false), Star(402, 41, 0.14f, false), Star(441, 46, 0.21f, false), Star(478, 39, 0.17f, false),
    Star(514, 50, 0.30f, true),
    Star(549, 44, 0.14f, false), Star(37, 53, 0.22f, false), Star(82, 59, 0.37f, false), Star(133, 62, 0.27f, false),
    Star(183, 54, 0.14f, false),
    Star(221, 61, 0.19f, false), Star(263, 55, 0.39f, false), Star(301, 65, 0.17f, false), Star(335, 52, 0.18f, true),
    Star(388, 58, 0.38f, false),
    Star(427, 51, 0.31f, false), Star(468, 63, 0.22f, false), Star(503, 56, 0.33f, false), Star(540, 62, 0.39f, false),
    Star(5, 57, 0.14f, false),
)

private val WEEK_ZH = listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

private val WEEK_EN = listOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")

/**
 * An out-of-range index is clamped, so −1 gives the first colour and any index past the end gives
 * the last.
 */
private fun colourOf(index: Int): Color = Color(CustomLayout.COLORS[index.coerceIn(0, CustomLayout.COLORS.lastIndex)])
