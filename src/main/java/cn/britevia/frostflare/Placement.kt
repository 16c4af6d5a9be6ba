package cn.britevia.frostflare

/**
 * An image frame: position + size in panel pixels (panel = 560 x 170). Pure geometry,
 * no Android types.
 */
data class Placement(val x: Float, val y: Float, val w: Float, val h: Float) {

    val right get() = x + w
    val bottom get() = y + h
    val cx get() = x + w / 2f
    val cy get() = y + h / 2f

    fun moved(dx: Float, dy: Float) = copy(x = x + dx, y = y + dy)

    /**
     * The anchor point (ax, ay) stays fixed while everything else scales away from or towards it.
     */
    fun scaled(k: Float, ax: Float, ay: Float): Placement =
        Placement(ax + (x - ax) * k, ay + (y - ay) * k, w * k, h * k)

    /**
     * Size guard: keeps the width between MIN_W and MAX_UPSCALE times the source width (capped at
     * 2240), scaling about the centre, and keeps up to KEEP_ON_PANEL px of the frame on the panel
     * in each direction so it stays reachable.
     */
    fun clamp(sw: Int, sh: Int): Placement {
        // Example: sw = 300 gives a cap of 1200; sw = 800 would give 3200, so 2240 applies.
        val maxW = kotlin.math.min(sw * MAX_UPSCALE, 2240f)
        val k = when {
            w < MIN_W -> MIN_W / w
            w > maxW  -> maxW / w
            else      -> 1f
        }
        // Leaving in-range frames untouched avoids float drift from rescaling.
        val s = if (k == 1f) this else scaled(k, cx, cy)
        // Frames narrower than 80 px only need half their width on the panel, so the coerceIn
        // range stays non-empty; w = 56 gives x in -28..532.
        val m = kotlin.math.min(KEEP_ON_PANEL, s.w / 2f)
        val n = kotlin.math.min(KEEP_ON_PANEL, s.h / 2f)
        return s.copy(
            x = s.x.coerceIn(m - s.w, PanelGeo.W - m),
            y = s.y.coerceIn(n - s.h, PanelGeo.H - n),
        )
    }

    companion object {
        const val MIN_W = 56f
        const val MAX_UPSCALE = 4f
        const val KEEP_ON_PANEL = 40f

        /** The whole-panel rect. */
        fun panel() = Placement(0f, 0f, PanelGeo.W, PanelGeo.H)

        /** Like CSS `background-size:cover`: fill the ENTIRE cell (overflowing edges crop), centred,
         *  aspect preserved. */
        fun cover(sw: Int, sh: Int, cell: Placement = panel()): Placement {
            val s = maxOf(cell.w / sw, cell.h / sh)                  // 560/800 > 170/600 -> s = 0.70
            val rw = sw * s; val rh = sh * s
            return Placement(cell.cx - rw / 2f, cell.cy - rh / 2f, rw, rh)
        }

        /** Like CSS `background-size:contain`: WHOLE image fits inside the cell, centred, aspect preserved. */
        fun fit(sw: Int, sh: Int, cell: Placement = panel()): Placement {
            // Example: 800x600 takes min(0.70, 0.283), giving about 226.7 x 170 at x ≈ 166.7.
            val s = minOf(cell.w / sw, cell.h / sh)
            val rw = sw * s; val rh = sh * s
            return Placement(cell.cx - rw / 2f, cell.cy - rh / 2f, rw, rh)
        }
    }
}
