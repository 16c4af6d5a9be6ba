package cn.britevia.frostflare

/**
 * Layer placement presets: given a layer count, returns one [Placement]
 * per cell on the 560×170 canvas. A count of one or less yields the
 * full panel.
 */
object Arrange {

    /** Equal full-height columns separated by [gap]. */
    fun columns(n: Int, gap: Float = 4f): List<Placement> {
        // Zero or negative n also yields one full panel, never an empty list.
        if (n <= 1) return listOf(Placement.panel())
        // Width left after the gaps, split evenly: n=3 gives (560-8)/3 = 184.
        val w = (PanelGeo.W - (n - 1) * gap) / n
        return (0 until n).map { i -> Placement(i * (w + gap), 0f, w, PanelGeo.H) }
    }

    /** Equal full-width rows separated by [gap]. */
    fun rows(n: Int, gap: Float = 4f): List<Placement> {
        if (n <= 1) return listOf(Placement.panel())
        // n=2 gives (170-4)/2 = 83 per row.
        val h = (PanelGeo.H - (n - 1) * gap) / n
        return (0 until n).map { i -> Placement(0f, i * (h + gap), PanelGeo.W, h) }
    }

    /** A full-height hero cell on the left taking [heroShare] of the width,
     *  the remaining cells stacked as rows to its right. */
    fun hero(n: Int, gap: Float = 4f, heroShare: Float = 0.62f): List<Placement> {
        if (n <= 1) return listOf(Placement.panel())
        // The default share 0.62 gives 347.2, which leaves 560-347.2-4 = 208.8 for the side
        // column.
        val lw = PanelGeo.W * heroShare
        val sw = PanelGeo.W - lw - gap
        // The n-1 side rows share 170 with n-2 gaps: n=3 gives 83.
        val h = (PanelGeo.H - (n - 2) * gap) / (n - 1)
        val out = ArrayList<Placement>(n)
        out.add(Placement(0f, 0f, lw, PanelGeo.H))
        for (i in 0 until n - 1) out.add(Placement(lw + gap, i * (h + gap), sw, h))
        return out
    }

    /**
     * Place [layers] into [cells], cover-fitting each source into its cell.
     * Layers beyond the cell count keep their existing placement.
     */
    fun apply(layers: List<Layer>, cells: List<Placement>): List<Layer> =
        layers.mapIndexed { i, l ->
            if (i < cells.size) l.copy(place = Placement.cover(l.src.w, l.src.h, cells[i]))
            else l
        }
}
