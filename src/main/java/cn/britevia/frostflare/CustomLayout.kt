package cn.britevia.frostflare

import kotlin.math.abs

// 自定义布局 —— 纯函数部分：图片送达判定 / 吸附。

const val PIC_CONFIRM_MS = 60000L
const val PIC_POLL_MS = 3000L

// 图片送达判定：设备回报的字节数与期望一致即已显示；否则超时未确认，未超时继续等待。
fun picDelivery(expectBytes: Int, reportedPic: Long?, elapsedMs: Long, limitMs: Long = PIC_CONFIRM_MS): PicDelivery {
    // An expected size of zero or less never counts as shown; such an image only ends as
    // UNCONFIRMED.
    if (expectBytes > 0 && reportedPic != null && reportedPic == expectBytes.toLong()) {
        return PicDelivery.SHOWN
    }
    // The limit is inclusive: with the default, elapsedMs 60000 gives UNCONFIRMED, not WAITING.
    return if (elapsedMs >= limitMs) PicDelivery.UNCONFIRMED else PicDelivery.WAITING
}

// 吸附：面板边/中线靠近某条线（画布边/中线 或 另一部件边/中线）就吸上去；未靠近→不吸。
// X、Y 各自找最近的线，在阈值内才吸，随后夹回画布内；
// 返回 (落点面板, 竖向引导线, 横向引导线)。
fun snapBox(b: PBox, others: List<PBox>, threshold: Float = 4f): SnapResult {
    // Each pair is (panel line, target line); the shift applied is target minus panel.
    val xLines = mutableListOf<Pair<Float, Float>>(b.x to 14f, b.right to 546f, b.cx to 280f)
    val yLines = mutableListOf<Pair<Float, Float>>(b.y to 24f, b.bottom to 156f, b.cy to 85f)
    for (o in others) {
        xLines.add(b.x to o.x); xLines.add(b.cx to o.cx); xLines.add(b.right to o.right)
        yLines.add(b.y to o.y); yLines.add(b.cy to o.cy); yLines.add(b.bottom to o.bottom)
    }
    // On equal distance the first pair wins, so canvas lines beat other panels. Example: b.x 17
    // against 14 is 3 away, within 4, so dx is -3.
    val nx = xLines.minByOrNull { abs(it.second - it.first) }
        ?.takeIf { abs(it.second - it.first) <= threshold }
    val ny = yLines.minByOrNull { abs(it.second - it.first) }
        ?.takeIf { abs(it.second - it.first) <= threshold }
    val moved = b.moved(
        dx = if (nx != null) (nx.second - nx.first) else 0f,
        dy = if (ny != null) (ny.second - ny.first) else 0f,
    )
    // Clamping runs after the snap, so it can undo a snap near the canvas edge.
    val out = PanelGeo.clamp(moved)
    // 贴线仅在实际贴上（clamp 未把它顶走）时报出引导线。
    val gx = if (nx != null && out.x == moved.x) nx.second else null
    val gy = if (ny != null && out.y == moved.y) ny.second else null
    return SnapResult(out, gx, gy)
}
