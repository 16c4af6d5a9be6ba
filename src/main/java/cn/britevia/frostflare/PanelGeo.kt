/*
 * Holds the header layout constants for the 560×170 panel and converts between element anchors and
 * boxes. box and anchorOf apply the same per-element rule in opposite directions, so rebuilding a
 * box from its own anchor with the same w, h and s gives back the same position. clamp then keeps
 * a box inside the panel, pinning it to 0 when it is larger than the panel.
 */
package cn.britevia.frostflare

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * 页眉布局的几何常量（560×170 局部坐标系）。
 *
 * 锚点语义：
 * ·[Elem.WEATHER] 锁**右边缘**。
 * ·其它元素锁**左上角**。
 */
object PanelGeo {
    // ----- 面板固界 ---------------------------------------------------

    const val W = 560f
    const val H = 170f

    /** 面板内容右边缘。 */
    const val RIGHT = 534f

    const val MARGIN = 14f

    /** 吸附阈值（px）。 */
    const val SNAP = 4f

    // ----- 字号（px） --------------------------------------------------

    const val TIME_PX = 84f
    const val DATE_PX = 24f
    const val WEEKDAY_PX = 17f
    const val TEMP_PX = 40f

    const val CITY_PX = 14f
    const val ICON_PX = 44f

    // ----- 文字块 ------------------------------------------------------

    const val DATE_Y_ALONE = 64f
    const val DATE_Y_UNDER_TIME = 112f
    const val CITY_DY = 48f

    /** 时间在有/无日期两种模式下的 y。 */
    const val TIME_Y_WITH_DATE = 34f
    const val TIME_Y_ALONE = 52f

    const val TIME_X = MARGIN + 12f   // 26

    const val TEMP_Y = 38f
    const val DATE_X = TIME_X + 2f    // 28

    const val WEEKDAY_GAP = 6f
    const val ICON_GAP = 8f

    const val STATUS = 24f

    /** 天气块相对锚点的纵向偏移（乘以缩放 s）。 */
    const val ICON_DY = -2f

    // ----- 摆放 --------------------------------------------------------

    /** 锚点 → box：WEATHER 的锚点是右缘 + 偏移 ICON_DY 前的顶边，其余是左上角。
     * 与 anchorOf 互逆：anchorOf(box(anchor)) = anchor。 */
    fun box(e: Elem, anchor: Pair<Float, Float>, w: Float, h: Float, s: Float = 1f): PBox = when (e) {
        // For WEATHER the anchor is the right edge, so w is subtracted: anchor (534, 10), w=60,
        // s=2 gives x=474 and y=10+2×(-2)=6.
        Elem.WEATHER -> PBox(anchor.first - w, anchor.second + s * ICON_DY, w, h)
        else -> PBox(anchor.first, anchor.second, w, h)
    }

    fun anchorOf(e: Elem, b: PBox, s: Float = 1f): Pair<Float, Float> = when (e) {
        // Reverses the offset above: y=6 with s=2 gives an anchor y of 6+4=10.
        Elem.WEATHER -> b.right to b.y - s * ICON_DY
        else -> b.x to b.y
    }

    /** 按本体尺寸钳进面板。 */
    fun clamp(b: PBox): PBox = b.copy(
        x = b.x.coerceIn(0f, (W - b.w).coerceAtLeast(0f)),
        y = b.y.coerceIn(0f, (H - b.h).coerceAtLeast(0f)),
    )
}
