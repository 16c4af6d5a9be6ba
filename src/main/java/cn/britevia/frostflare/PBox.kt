/*
 * Immutable rectangle in panel-local coordinates with derived edges and centre, a hit test widened
 * by slop, and a translated copy.
 */
package cn.britevia.frostflare

/** 面板局部坐标系（560×170）里的一块盒子。*/
data class PBox(val x: Float, val y: Float, val w: Float, val h: Float) {
    val right: Float get() = x + w
    val bottom: Float get() = y + h
    val cx: Float get() = x + w / 2
    val cy: Float get() = y + h / 2

    /**
     * Slop widens every side: x=10, w=20, slop=4 accepts px from 6 to 34.
     */
    fun contains(px: Float, py: Float, slop: Float = 0f) =
        px >= x - slop && px <= right + slop && py >= y - slop && py <= bottom + slop

    fun moved(dx: Float, dy: Float) = copy(x = x + dx, y = y + dy)
}
