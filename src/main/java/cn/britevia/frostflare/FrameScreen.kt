/*
 * Shows the layers in state.framing inside a fixed-ratio panel, with gestures and chips that send
 * every edit back to AppState. Each distinct Frames source is downsampled once on a background
 * dispatcher and cached in a state map, and the canvas reads that map on every draw. The first
 * animated layer drives a shared tick that picks its shown frame. Taps and drags are mapped from
 * screen pixels to panel units by toPanel over the rectangle from panelRect, the same mapping the
 * draw pass uses, so hit tests line up with what is drawn.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// 画幅 560x170，取景器按同一比例居中显示，取景器外的区域压暗。
private const val PREVIEW_SIDE = 1024 // 预览按此限边下采样

/**
 * 取景 / 拼图画布。
 * 单张 = 裁剪（适合/填充 + 拖移缩放，动图取帧）；多张 = 自由画布拼图。
 */
@Composable
fun FrameScreen(state: AppState) {
    val layers = state.framing
    // An empty layer list leaves framing at once, so everything below can rely on at least one
    // layer.
    if (layers.isEmpty()) { state.cancelFraming(); return }
    // framingSel can point past the end after a layer is removed. Clamping keeps it a valid index,
    // and because size is at least 1 the range is never empty.
    val sel = state.framingSel.coerceIn(0, layers.size - 1)

    // 预览帧（各层一条，按源分别缓存；源一旦算过不变）。
    val preview = remember { mutableStateMapOf<Frames, List<ImageBitmap>>() }
    // The key is the list of sources, so moving or scaling a layer does not restart this effect.
    // Only adding, removing or reordering sources does. Sources already in the map are skipped.
    LaunchedEffect(layers.map { it.src }) {
        for (l in layers) {
            if (l.src !in preview) preview[l.src] = withContext(Dispatchers.Default) { previewFrames(l.src) }
        }
    }
    // 第一个动图：按它的帧延时循环播放。
    val anim = layers.firstOrNull { it.src.animated }
    // Keyed on the animated source, so the tick starts again from 0 whenever a different animation
    // becomes the first one.
    var tick by remember(anim?.src) { mutableStateOf(0) }
    // This restarts once the animation's preview lands in the map. Before that, the lookup is null
    // and the effect exits.
    LaunchedEffect(anim?.src, preview[anim?.src]) {
        // preview[null] is null, so getting past this line proves anim is non-null and makes the
        // anim!! below hold.
        val f = preview[anim?.src] ?: return@LaunchedEffect
        val n = f.size
        if (n < 2) return@LaunchedEffect
        // tick only grows and readers take it modulo the frame count. Each delay comes from the
        // source's own list, with a 100 ms floor, so a 0 ms frame still waits 100 ms.
        while (true) { delay(anim!!.src.delaysMs[tick % n].coerceAtLeast(100).toLong()); tick++ }
    }
    val measurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // The tap handler restarts only when the count or selection changes, so it reads the layers
    // through this holder.
    val latestLayers = rememberUpdatedState(layers)

    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(if (layers.size > 1) S.collageTitle else S.cropTitle), onBack = { state.cancelFraming() })

        Box(Modifier.fillMaxWidth().weight(1f)) {
            Canvas(
                Modifier
                    .fillMaxSize()
                    .clipToBounds()
                    // 双击 = 一键适合/铺满切换（作用于当前选中层）；单击选中点中的层。
                    .pointerInput(layers.size, sel) {
                        // Both handlers capture sel from their keys. Double tap acts on the layer
                        // selected when the handler started. A single tap scans every layer and
                        // keeps the last one that contains the point, which is the one drawn on
                        // top. It reads the current placements through latestLayers, and a tap on
                        // empty space changes nothing.
                        detectTapGestures(onDoubleTap = { state.toggleFit(sel) },
                            onTap = { tap ->
                                val pad = with(density) { 16.dp.toPx() }
                                val rect = panelRect(size.width.toFloat(), size.height.toFloat(), pad)
                                val tp = toPanel(tap, rect)
                                var hit: Int? = null
                                val now = latestLayers.value
                                for (i in now.indices) if (now[i].place.contains(tp)) hit = i  // 画布序后者在上
                                hit?.let { state.framingSel = it }
                            })
                    }
                    .pointerInput(layers.size, sel) {
                        // Runs on every drag or pinch step, and each step is applied to the
                        // selected layer at once.
                        detectTransformGestures { centroid, pan, zoom, _ ->
                            val pad = with(density) { 16.dp.toPx() }
                            val rect = panelRect(size.width.toFloat(), size.height.toFloat(), pad)
                            // Screen pixels per panel unit. If the panel is drawn twice PanelGeo.W
                            // wide, a 40 px drag moves the layer 20 units.
                            val scale = rect.width / PanelGeo.W
                            val cp = toPanel(centroid, rect)
                            // The pinch centre is passed to scaled in panel units, then the pan is
                            // converted to panel units and applied after the zoom.
                            state.moveLayer(sel) { scaled(zoom, cp.x, cp.y).moved(pan.x / scale, pan.y / scale) }
                        }
                    },
            ) {
                val pad = 16.dp.toPx()
                val rect = panelRect(size.width, size.height, pad)
                // Uses the same pad and panelRect as the gesture handlers, so drawn positions
                // match hit tests.
                val scale = rect.width / PanelGeo.W

                drawRect(Color.Black, rect.topLeft, rect.size)
                // 逐层绘制（画布序，后者在上）。
                for ((i, l) in layers.withIndex()) {
                    val fr = preview[l.src] ?: continue
                    // Compared by identity, so every layer that shares the animated source follows
                    // the tick, while all other layers show their chosen frame.
                    val idx = if (l.src === anim?.src) tick else l.frame
                    val bmp = fr[idx % fr.size]
                    val r = l.place
                    drawImage(
                        bmp, IntOffset.Zero, IntSize(bmp.width, bmp.height),
                        IntOffset((rect.left + r.x * scale).toInt(), (rect.top + r.y * scale).toInt()),
                        IntSize((r.w * scale).toInt().coerceAtLeast(1), (r.h * scale).toInt().coerceAtLeast(1)),
                        filterQuality = FilterQuality.Medium,
                    )
                    // The outline is drawn only with two or more layers, since a single layer
                    // needs no selection marker.
                    if (layers.size > 1 && i == sel) {
                        drawRect(FF.circuit, Offset(rect.left + r.x * scale, rect.top + r.y * scale),
                            Size(r.w * scale, r.h * scale), style = Stroke(2.dp.toPx()))
                    }
                }
                val dim = Color.Black.copy(alpha = 0.62f)
                // Parts of a layer outside the panel are still painted and are only darkened here.
                // The top and bottom bands span the full width, while the side strips cover just
                // the panel height so the corners are not darkened twice.
                drawRect(dim, Offset.Zero, Size(size.width, rect.top))
                drawRect(dim, Offset(0f, rect.bottom), Size(size.width, size.height - rect.bottom))
                drawRect(dim, Offset(0f, rect.top), Size(rect.left, rect.height))
                drawRect(dim, Offset(rect.right, rect.top), Size(size.width - rect.right, rect.height))
                // 取景器边框。
                drawRect(FF.circuit, rect.topLeft, rect.size, style = Stroke(1.5.dp.toPx()))
            }
            // The spinner stays while fewer previews are cached than there are distinct sources.
            if (preview.size < layers.map { it.src }.distinct().size) {
                CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        }

        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(S.get(if (layers.size > 1) S.collageHint else S.cropHint),
                color = FF.textDim, fontSize = 12.sp)
            Spacer(Modifier.height(2.dp))
            // 动图显示帧数。
            Text(
                if (anim != null) S.get(S.cropAnimInfo).replace("%d", anim.src.pixels.size.toString())
                else S.get(S.cropStillInfo),
                color = FF.textMute, fontSize = 11.sp,
            )
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                AssistChip(onClick = { state.fillPanel(sel) },
                    label = { Text(S.get(S.frameFill)) })       // 选中层铺满画布
                AssistChip(onClick = { state.fitPanel(sel) },
                    label = { Text(S.get(S.frameFit)) })               // 选中层适合画布
                AssistChip(onClick = { state.addFramingPicture() },
                    label = { Text(S.get(S.frameAdd)) })              // 再加一张进画布
                // Remove is offered only with two or more layers, so the last layer cannot be
                // removed here.
                if (layers.size > 1)
                    AssistChip(onClick = { state.removeLayer(sel) },
                        label = { Text(S.get(S.frameRemove)) })    // 删掉选中层
            }
            // 排列按钮与选中提示仅多张时显示。
            if (layers.size > 1) {
                Spacer(Modifier.height(6.dp))
                Text(S.get(S.frameArrange), color = FF.textMute, fontSize = 11.sp)
                Spacer(Modifier.height(4.dp))
                // 水平滚动，chip 按内容宽度排列。
                val n = layers.size
                Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Each arrangement is built for the current layer count n.
                    AssistChip(onClick = { state.arrange(Arrange.columns(n)) }, label = { Text(S.get(S.arrangeCols)) })
                    AssistChip(onClick = { state.arrange(Arrange.rows(n)) },   label = { Text(S.get(S.arrangeRows)) })
                    AssistChip(onClick = { state.arrange(Arrange.hero(n)) },   label = { Text(S.get(S.arrangeHero)) })
                }
                Spacer(Modifier.height(6.dp))
                Text(
                    S.get(S.frameSelected).replace("%d", (sel + 1).toString())
                        .replace("%n", layers.size.toString()),
                    color = FF.textMute, fontSize = 11.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(onClick = { state.cancelFraming() }, modifier = Modifier.weight(1f)) { Text(S.get(S.cancel)) }
                Button(onClick = { state.confirmFraming() }, modifier = Modifier.weight(1f),
                    enabled = state.pictureBusy == null) { Text(S.get(S.cropUse)) }
            }
        }
    }
}

/**
 * Edges count as inside, so a tap exactly on a layer's border selects it.
 */
private fun Placement.contains(p: Offset): Boolean =
    p.x >= x && p.x <= right && p.y >= y && p.y <= bottom

// 屏幕坐标 → 画幅坐标（560 宽）。
private fun toPanel(at: Offset, panel: Rect): Offset {
    val scale = panel.width / PanelGeo.W
    // Inverse of the draw mapping. With panel left 16 and scale 2, a tap at x 216 maps to panel x
    // 100.
    return Offset((at.x - panel.left) / scale, (at.y - panel.top) / scale)
}

// 在 w×h 内左右留 pad 边距、按 560:170 垂直居中的取景框。
private fun panelRect(w: Float, h: Float, pad: Float): Rect {
    val pw = w - 2 * pad
    // The height follows from the width alone and is not checked against h. On a very short
    // screen, top goes negative and clipToBounds cuts off the panel.
    val ph = PanelGeo.H * pw / PanelGeo.W
    val top = (h - ph) / 2f
    return Rect(pad, top, pw + pad, ph + top)
}

// 各帧按最近邻下采样到最长边不超过 PREVIEW_SIDE。
fun previewFrames(src: Frames): List<ImageBitmap> {
    // k never goes above 1, so images already within PREVIEW_SIDE keep their size. A 2048×512
    // source gives k 0.5 and a 1024×256 preview.
    val k = minOf(1f, PREVIEW_SIDE.toFloat() / maxOf(src.w, src.h))
    val w = maxOf(1, (src.w * k).toInt())
    val h = maxOf(1, (src.h * k).toInt())
    return src.pixels.map { px ->
        if (w == src.w && h == src.h) {
            argbToImageBitmap(px, w, h)
        } else {
            val out = IntArray(w * h)
            for (y in 0 until h) {
                // Integer math runs left to right, giving the source row times the source width.
                // For 512 rows shrunk to 256, output row 10 reads source row 20.
                val row = src.h * y / h * src.w
                // Source column is src.w·x/w, so output column 5 of the 2048 to 1024 case reads
                // source column 10.
                for (x in 0 until w) out[y * w + x] = px[src.w * x / w + row]
            }
            argbToImageBitmap(out, w, h)
        }
    }
}
