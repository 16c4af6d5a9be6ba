package cn.britevia.frostflare

/**
 * 一组 w × h 的帧：每帧的像素和对应的延时（毫秒）。
 */
class Frames(
    val w: Int,
    val h: Int,
    val pixels: List<IntArray>,
    val delaysMs: List<Int>,
) {
    /**
     * 多于一帧即为动画。
     */
    val animated: Boolean get() = pixels.size > 1
}
