/*
 * Converts ARGB pixels for the canvas: a box filter averages a source rectangle when shrinking,
 * bilinear interpolation blends four neighbours when enlarging, and opaque flattens the result
 * onto black.
 */
package cn.britevia.frostflare

import kotlin.math.ceil
import kotlin.math.roundToInt

/** 不带透明度的像素（A 强制 255，颜色按透明度压到黑底上）。 */
internal fun opaque(c: Int): Int = when (c ushr 24) {
    0xFF -> c
    0 -> Scene.OPAQUE_BLACK
    else -> {
        // Partial alpha scales each colour channel by a/255, e.g. a=128 and red 255 give
        // 255*128/255 = 128.
        val a = c ushr 24
        val r = (c shr 16 and 0xFF) * a / 255
        val g = (c shr 8 and 0xFF) * a / 255
        val b = (c and 0xFF) * a / 255
        (0xFF shl 24) or (r shl 16) or (g shl 8) or b
    }
}

/** 盒滤波：源矩形 [x0,y0)×[x1,y1) 内所有源像素的平均。 */
fun boxAverage(s: IntArray, sw: Int, sh: Int, x0: Float, y0: Float, x1: Float, y1: Float): Int {
    val ix0 = x0.toInt().coerceIn(0, sw - 1)
    val iy0 = y0.toInt().coerceIn(0, sh - 1)
    // The upper bound is at least one past the lower, so a span such as 2.3..2.7 still reads
    // column 2 (ix0=2, ix1=3).
    val ix1 = maxOf(ix0 + 1, ceil(x1).toInt()).coerceAtMost(sw)
    val iy1 = maxOf(iy0 + 1, ceil(y1).toInt()).coerceAtMost(sh)
    var a = 0L; var r = 0L; var g = 0L; var b = 0L; var n = 0L
    for (sy in iy0 until iy1) {
        val row = sy * sw
        for (sx in ix0 until ix1) {
            val c = s[row + sx]
            a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF; n++
        }
    }
    if (n == 0L) return Scene.OPAQUE_BLACK
    // Alpha is averaged like the colour channels, and integer division truncates each mean.
    return ((a / n).toInt() shl 24) or ((r / n).toInt() shl 16) or ((g / n).toInt() shl 8) or (b / n).toInt()
}

private fun channel(c: Int, shift: Int): Int = (c shr shift) and 0xFF

/** 双线性采样（边界 clamp）。 */
fun bilinear(s: IntArray, sw: Int, sh: Int, fx: Float, fy: Float): Int {
    val cx = fx.coerceIn(0f, (sw - 1).toFloat())
    val cy = fy.coerceIn(0f, (sh - 1).toFloat())
    val x0 = cx.toInt(); val y0 = cy.toInt()
    // At the last row or column the neighbour repeats the edge pixel, so the index never leaves
    // the array.
    val x1 = minOf(x0 + 1, sw - 1); val y1 = minOf(y0 + 1, sh - 1)
    val tx = cx - x0; val ty = cy - y0
    val c00 = s[y0 * sw + x0]; val c10 = s[y0 * sw + x1]
    val c01 = s[y1 * sw + x0]; val c11 = s[y1 * sw + x1]
    var out = 0
    for (shift in intArrayOf(24, 16, 8, 0)) {
        val top = channel(c00, shift) + tx * (channel(c10, shift) - channel(c00, shift))
        val bot = channel(c01, shift) + tx * (channel(c11, shift) - channel(c01, shift))
        // Each channel is first blended horizontally, then vertically, then rounded and clamped to
        // 0..255 before being packed.
        out = out or ((top + ty * (bot - top)).roundToInt().coerceIn(0, 255) shl shift)
    }
    return out
}
