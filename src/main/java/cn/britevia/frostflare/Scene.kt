/*
 * Composes layers onto a fixed canvas that starts as opaque black. Each layer is resampled into
 * its placement rectangle, with the box filter or bilinear chosen per layer. Every covered pixel
 * is overwritten with an opaque value, so later layers hide earlier ones without blending.
 */
package cn.britevia.frostflare

import kotlin.math.ceil

/**
 * 画布输出场景：把一组 [Layer] 按其顺序画到 560×170 的像素（ARGB8888）上。
 */
data class Scene(val layers: List<Layer>) {

    /**
     * 渲染整屏：560×170 像素，先铺不透明黑，再逐层绘制。
     */
    fun render(): IntArray {
        val out = IntArray(CoasterImage.W * CoasterImage.H) { OPAQUE_BLACK }
        for (layer in layers) draw(out, layer)
        return out
    }

    private fun draw(out: IntArray, l: Layer) {
        val pl = l.place
        // A zero or negative size draws nothing and avoids dividing by zero below.
        if (pl.w <= 0f || pl.h <= 0f) return

        val src = l.pixels()
        val (sw, sh) = l.src.w to l.src.h

        // 目标扫描带：放置矩形 ∩ 画布（right/bottom 向上取整到像素边界）。
        val x0 = maxOf(0, pl.x.toInt())
        val y0 = maxOf(0, pl.y.toInt())
        val x1 = minOf(CoasterImage.W, ceil(pl.right).toInt())
        val y1 = minOf(CoasterImage.H, ceil(pl.bottom).toInt())
        // The placement lies wholly off the canvas.
        if (x0 >= x1 || y0 >= y1) return

        // 目标像素 → 源浮点像素区间。任一轴缩小/1:1 用盒滤波（源块均值），否则用双线性。
        val sxPerPx = sw / pl.w // 目标一像素 ≈ 多少源像素
        val syPerPx = sh / pl.h
        val boxX = sxPerPx >= 1f
        val boxY = syPerPx >= 1f

        for (y in y0 until y1) {
            val fy0 = (y - pl.y) * syPerPx
            val fy1 = fy0 + syPerPx
            val row = y * CoasterImage.W
            for (x in x0 until x1) {
                val fx0 = (x - pl.x) * sxPerPx
                val fx1 = fx0 + sxPerPx
                // If either axis shrinks or stays 1:1, the box filter is used.
                val s = if (boxX || boxY) { // 任一轴缩小或 1:1：盒滤波；两轴都放大：双线性
                    boxAverage(src, sw, sh, fx0, fy0, fx1, fy1)
                } else {
                    // The -0.5 shifts the span's midpoint into pixel-centre coordinates. With 280
                    // source pixels over 560, the first target pixel maps to 0.25-0.5 = -0.25,
                    // which is clamped to 0.
                    bilinear(src, sw, sh, (fx0 + fx1) / 2f - 0.5f, (fy0 + fy1) / 2f - 0.5f)
                }
                out[row + x] = opaque(s)
            }
        }
    }

    companion object {
        /** 铺底：不透明黑。 */
        const val OPAQUE_BLACK: Int = -16777216 // 0xFF000000

        /**
         * 单素材：铺满画布的单层。
         */
        fun of(src: Frames, frame: Int = 0): Scene =
            Scene(listOf(Layer(src, frame, Placement.cover(src.w, src.h))))
    }
}
